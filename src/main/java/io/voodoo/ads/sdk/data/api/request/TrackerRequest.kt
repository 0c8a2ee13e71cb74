package io.voodoo.ads.sdk.data.api.request

import io.voodoo.ads.sdk.URL_TRACKER
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A GET tracker calls its own url; a POST tracker sends its JSON body to [URL_TRACKER].
 */
class TrackerRequest(
    private val pendingTracker: PendingTracker,
    okHttpClient: OkHttpClient
) : BaseSendRequest(okHttpClient) {

    override fun buildRequest(): Request =
        if (pendingTracker.requestType == RequestType.GET) {
            Request.Builder().url(pendingTracker.url!!).get().build()
        } else {
            Request.Builder().url(URL_TRACKER).post(jsonBody(pendingTracker.body!!)).build()
        }
}
