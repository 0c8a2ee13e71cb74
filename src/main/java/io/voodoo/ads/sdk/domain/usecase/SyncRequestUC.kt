/*
 * Runs a sync call by passing the parameters builder to AdRepository.syncAd. It returns the
 * CallResult of SyncData unchanged, with no caching or extra handling here.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.domain.repository.AdRepository

internal class SyncRequestUC(private val adRepository: AdRepository) {

  fun execute(urlSyncParametersBuilder: UrlSyncParametersBuilder): CallResult<SyncData> {
    return adRepository.syncAd(urlSyncParametersBuilder)
  }
}
