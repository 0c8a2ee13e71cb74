/*
 * Network exception that keeps its given text as response.
 */
package io.voodoo.ads.sdk.domain.exception

class WsException(message: String?) : NetworkException(message)
