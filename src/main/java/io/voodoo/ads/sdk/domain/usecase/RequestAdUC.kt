/*
 * Forwards an ad request to AdRepository.requestAd and returns the resulting CallResult of
 * Campaign unchanged. The parameters builder is handed over as is, so any URL building is left to
 * the repository.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.repository.AdRepository

internal class RequestAdUC(private val adRepository: AdRepository) {

  fun execute(urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder): CallResult<Campaign> {
    return adRepository.requestAd(urlRequestAdParametersBuilder)
  }
}
