package io.voodoo.ads.sdk.domain.exception

/**
 * Timeout exception
 */
class NetworkTimeoutException(url: String?, exception: Exception) : NetworkException(exception, url)
