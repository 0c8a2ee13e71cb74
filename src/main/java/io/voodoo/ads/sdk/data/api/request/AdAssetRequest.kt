package io.voodoo.ads.sdk.data.api.request

import io.voodoo.ads.sdk.data.api.utils.CallResult
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * The body is handed back open; the receiver reads and closes it.
 */
class AdAssetRequest(
    private val url: String,
    okHttpClient: OkHttpClient
) : BaseRequest<ResponseBody>(okHttpClient) {

    override fun buildRequest(): Request = Request.Builder().url(url).get().build()

    override fun handleResponse(response: Response): CallResult<ResponseBody> =
        CallResult.success(response.body())
}
