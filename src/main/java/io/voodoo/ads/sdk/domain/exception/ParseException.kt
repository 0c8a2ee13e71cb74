package io.voodoo.ads.sdk.domain.exception

/**
 * Exception for json format
 */
class ParseException(response: String?, exception: Exception) :
    NetworkException(exception, response)
