/*
 * Sealed outcome of an API call: Success holds an optional payload, Error holds the exception, and
 * the companion functions build each one.
 */
package io.voodoo.ads.sdk.data.api.utils

sealed class CallResult<out T> {

    companion object {
        fun <T : Any?> success(data: T? = null): CallResult<T> = Success(data)

        fun error(exception: Exception): CallResult<Nothing> = Error(exception)
    }

    data class Success<out T>(val data: T? = null) : CallResult<T>()

    data class Error(val exception: Exception) : CallResult<Nothing>()
}
