package io.voodoo.ads.sdk.domain.exception

/**
 * Exception wrapper for unhandled [IOException]
 */
class NetworkIOException(url: String?, exception: Exception) : NetworkException(exception, url)
