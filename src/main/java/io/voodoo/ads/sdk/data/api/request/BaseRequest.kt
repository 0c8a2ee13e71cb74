package io.voodoo.ads.sdk.data.api.request

import com.google.gson.Gson
import io.voodoo.ads.sdk.data.api.response.BaseWSResponse
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.exception.NetworkException
import io.voodoo.ads.sdk.domain.exception.ParseException
import io.voodoo.ads.sdk.domain.exception.WsException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Runs one blocking call on the client. Any exception, from the call or from reading its
 * response, becomes CallResult.Error.
 */
abstract class BaseRequest<T>(private val okHttpClient: OkHttpClient) {

    protected abstract fun buildRequest(): Request

    protected abstract fun handleResponse(response: Response): CallResult<T>

    fun execute(): CallResult<T> =
        try {
            handleResponse(okHttpClient.newCall(buildRequest()).execute())
        } catch (e: Exception) {
            CallResult.Error(e)
        }

    protected fun jsonBody(json: String): RequestBody = RequestBody.create(JSON, json)

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}

/**
 * A GET answered by a [BaseWSResponse] JSON: an error object gives WsException, an unreadable
 * body ParseException, and no data a success holding null.
 */
abstract class BaseWSRequest<D, T>(
    private val url: String,
    private val responseClass: Class<out BaseWSResponse<D>>,
    okHttpClient: OkHttpClient
) : BaseRequest<T>(okHttpClient) {

    protected abstract fun map(data: D): T

    override fun buildRequest(): Request = Request.Builder().url(url).get().build()

    override fun handleResponse(response: Response): CallResult<T> {
        val body = response.use { it.body()?.string() }
        val wsResponse = try {
            Gson().fromJson(body, responseClass)
        } catch (e: Exception) {
            throw ParseException(NetworkException.buildMessage(url, body), e)
        }
        if (wsResponse?.error != null) throw WsException(NetworkException.buildMessage(url, body))
        return CallResult.success(wsResponse?.data?.let { map(it) })
    }
}

/**
 * A call whose response carries nothing to read: a 2xx answer is a success.
 */
abstract class BaseSendRequest(okHttpClient: OkHttpClient) : BaseRequest<Unit>(okHttpClient) {

    override fun handleResponse(response: Response): CallResult<Unit> {
        response.close()
        return CallResult.success(Unit)
    }
}
