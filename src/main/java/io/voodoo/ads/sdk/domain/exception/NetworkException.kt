/*
 * Base of the SDK's network exceptions: each is an IOException that also carries an optional
 * response string, and the companion formats short messages and holds the no-connection text.
 */
package io.voodoo.ads.sdk.domain.exception

import java.io.IOException

/**
 * open Exception with optional [response] associated
 */
open class NetworkException : IOException {

    /**
     * Calls super() with no arguments, so the IOException has neither message nor cause and the
     * given text can be read only through response.
     */
    constructor(response: String?) : super() {
        this.response = response
    }

    constructor(exception: Exception, response: String? = null) : super(exception) {
        this.response = response
    }

    val response: String?

    companion object {
        // For example, buildMessage("u", 404) gives "response : u - 404"; null arguments appear as
        // "null".
        fun buildMessage(url: String?, statusCode: Int?): String =
            "response : $url - $statusCode"

        fun buildMessage(url: String?, body: String?): String =
            "response : $url - $body"

        const val NO_CONNECTION_MESSAGE = "No internet connection"
    }
}
