package io.voodoo.ads.sdk.domain.exception

/**
 * No internet connectivity exception
 */
class NoConnectionException :
    NetworkException(NetworkException.NO_CONNECTION_MESSAGE)
