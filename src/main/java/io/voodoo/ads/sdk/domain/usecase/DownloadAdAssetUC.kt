/*
 * Passes an asset URL straight to AdRepository.downloadAdAsset and returns its CallResult
 * unchanged, with no checks or transformation.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.repository.AdRepository

import okhttp3.ResponseBody

internal class DownloadAdAssetUC(private val adRepository: AdRepository) {

  fun execute(url: String): CallResult<ResponseBody> {
    return adRepository.downloadAdAsset(url)
  }
}
