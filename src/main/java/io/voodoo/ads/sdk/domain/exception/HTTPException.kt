package io.voodoo.ads.sdk.domain.exception

/**
 * Exception for wrong http status code
 */
class HTTPException(message: String?) : NetworkException(message)
