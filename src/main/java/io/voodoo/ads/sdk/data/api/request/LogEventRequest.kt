/*
 * Serializes the body with Gson on each build and posts it to the log URL as UTF-8 JSON;
 * BaseSendRequest then closes the response and reports success without reading it.
 */
package io.voodoo.ads.sdk.data.api.request

import com.google.gson.Gson
import io.voodoo.ads.sdk.URL_LOG
import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Posts the event as JSON to [URL_LOG].
 */
class LogEventRequest(
    private val logEventRequestBody: LogEventRequestBody,
    okHttpClient: OkHttpClient
) : BaseSendRequest(okHttpClient) {

    override fun buildRequest(): Request =
        Request.Builder().url(URL_LOG).post(jsonBody(Gson().toJson(logEventRequestBody))).build()
}
