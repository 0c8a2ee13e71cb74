/*
 * OkHttp interceptor that maps failures to SDK exceptions. A response outside 2xx becomes
 * HTTPException, interrupted I/O such as a timeout becomes NetworkTimeoutException, and any other
 * exception becomes NetworkIOException with the URL.
 */
package io.voodoo.ads.sdk.data.api.utils

import io.voodoo.ads.sdk.domain.exception.HTTPException
import io.voodoo.ads.sdk.domain.exception.NetworkException
import io.voodoo.ads.sdk.domain.exception.NetworkIOException
import io.voodoo.ads.sdk.domain.exception.NetworkTimeoutException

import java.io.InterruptedIOException

import okhttp3.Interceptor
import okhttp3.Response

class NetworkErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response? {
        var urlToLog: String? = null
        try {
            val request = chain.request()
            urlToLog = request.url().toString()
            val response = chain.proceed(request)
            if (!response.isSuccessful) {
                // The response is closed before the throw so it does not keep holding the
                // connection.
                response.close()
                throw HTTPException(NetworkException.buildMessage(urlToLog, response.code()))
            }
            return response
        } catch (e: HTTPException) {
            // Rethrown unchanged so the generic catch below does not wrap it.
            throw e
        } catch (e: InterruptedIOException) {
            throw NetworkTimeoutException(urlToLog, e)
        } catch (e: Exception) {
            throw NetworkIOException(urlToLog, e)
        }
    }
}
