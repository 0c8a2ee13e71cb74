/*
 * Implements the remote API by building one request object per call and returning the CallResult
 * from its execute call unchanged. Each method is a one-line delegation with no extra handling.
 */
package io.voodoo.ads.sdk.data.api

import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.request.AdAssetRequest
import io.voodoo.ads.sdk.data.api.request.LogEventRequest
import io.voodoo.ads.sdk.data.api.request.RequestAdRequest
import io.voodoo.ads.sdk.data.api.request.SyncRequest
import io.voodoo.ads.sdk.data.api.request.TrackerRequest
import io.voodoo.ads.sdk.domain.model.PendingTracker
import okhttp3.OkHttpClient

class RemoteApiServiceImpl(
    private val apiHttpClient: OkHttpClient,
    private val downloadHttpClient: OkHttpClient
) : RemoteApiService {

    override fun syncAd(
        urlSyncParametersBuilder: UrlSyncParametersBuilder
    ) = SyncRequest(urlSyncParametersBuilder, apiHttpClient).execute()

    override fun requestAd(
        urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder
    ) = RequestAdRequest(urlRequestAdParametersBuilder, apiHttpClient).execute()

    /**
     * Only asset downloads use downloadHttpClient; the other calls here all share apiHttpClient.
     */
    override fun downloadAdAsset(
        url: String
    ) = AdAssetRequest(url, downloadHttpClient).execute()

    /**
     * The whole PendingTracker goes to TrackerRequest, which decides how its url or body is sent.
     */
    override fun sendTracker(
        pendingTracker: PendingTracker
    ) = TrackerRequest(pendingTracker, apiHttpClient).execute()

    override fun sendLogEvent(
        logEventRequestBody: LogEventRequestBody
    ) = LogEventRequest(logEventRequestBody, apiHttpClient).execute()
}
