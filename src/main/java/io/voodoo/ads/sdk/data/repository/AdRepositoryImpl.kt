/*
 * Implements AdRepository by passing each of its three calls (sync, ad request and asset download)
 * straight to the injected RemoteApiService and returning that CallResult unchanged. No caching,
 * retry or mapping happens at this layer.
 */
package io.voodoo.ads.sdk.data.repository

import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.domain.repository.AdRepository
import okhttp3.ResponseBody

/**
 * Holds no state beyond the service, and failures reach callers only through the returned
 * CallResult.
 */
class AdRepositoryImpl(
    private val remoteApiService: RemoteApiService
) : AdRepository {
    override fun syncAd(urlSyncParametersBuilder: UrlSyncParametersBuilder): CallResult<SyncData> =
        remoteApiService.syncAd(urlSyncParametersBuilder)

    override fun requestAd(urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder): CallResult<Campaign> =
        remoteApiService.requestAd(urlRequestAdParametersBuilder)

    override fun downloadAdAsset(url: String): CallResult<ResponseBody> = remoteApiService.downloadAdAsset(url)
}
