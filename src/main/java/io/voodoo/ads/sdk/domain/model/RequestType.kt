/*
 * Gives the HTTP methods a request may use.
 */
package io.voodoo.ads.sdk.domain.model

enum class RequestType {
    GET, POST;

    companion object {
        /**
         * An unknown name, including lowercase "post", falls back to GET instead of throwing.
         */
        fun get(value: String): RequestType {
            return try {
                RequestType.valueOf(value)
            } catch (exception: Exception) {
                GET
            }
        }
    }
}
