/*
 * Declares the ad network calls the use cases rely on: requesting a campaign, syncing, and
 * downloading an asset. Each result is wrapped in a CallResult.
 */
package io.voodoo.ads.sdk.domain.repository

import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.SyncData

import okhttp3.ResponseBody

interface AdRepository {

  fun requestAd(urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder): CallResult<Campaign>

  fun syncAd(urlSyncParametersBuilder: UrlSyncParametersBuilder): CallResult<SyncData>

  /**
   * An OkHttp ResponseBody holds an open resource, so whoever reads it has to close it.
   */
  fun downloadAdAsset(url: String): CallResult<ResponseBody>
}
