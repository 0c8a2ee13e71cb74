package io.voodoo.ads.sdk.data.api

import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.SyncData
import okhttp3.ResponseBody

/**
 * Every call runs a blocking request and reports its outcome through CallResult, so callers must
 * stay off the main thread. requestAd can yield a null Campaign inside its result. downloadAdAsset
 * hands back an OkHttp ResponseBody, which the receiver must close to release the connection.
 */
interface RemoteApiService {

    /**
     * Do a synchronous request on [URL_SYNC]
     * @param urlSyncParametersBuilder Parameters to be added to request URL
     * @return result of the call is specified by [CallResult] class
     */
    fun syncAd(urlSyncParametersBuilder: UrlSyncParametersBuilder): CallResult<SyncData>

    /**
     * Do a synchronous request on [URL_REQUEST_AD]
     * @param urlRequestAdParametersBuilder Parameters to be added to request URL
     * @return result of the call is specified by [CallResult] class
     */
    fun requestAd(urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder): CallResult<Campaign>

    /**
     * @param url to the asset to download
     * @return result of the call is specified by [CallResult] class
     */
    fun downloadAdAsset(url: String): CallResult<ResponseBody>

    /**
     * Do a synchronous request to send tracker
     * @param pendingTracker the tracker to be sent
     * @return result of the call is specified by [CallResult] class
     */
    fun sendTracker(pendingTracker: PendingTracker): CallResult<Unit>

    /**
     * Do a synchronous request to send log
     * @param logEventRequestBody body needed to send log request
     * @return result of the call is specified by [CallResult] class
     */
    fun sendLogEvent(logEventRequestBody: LogEventRequestBody): CallResult<Unit>
}
