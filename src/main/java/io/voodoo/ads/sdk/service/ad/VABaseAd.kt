/*
 * Holds the request lifecycle shared by ad formats. requestAd checks that the SDK is active and
 * initialized; if either check fails, it reports failure through onRequestAdFailed. Otherwise it
 * runs a RequestAdController with this object as the callback. The callbacks store or clear
 * campaign before calling the subclass hook, so hooks already see the new value.
 */
package io.voodoo.ads.sdk.service.ad

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.service.controller.request.RequestAdController
import io.voodoo.ads.sdk.service.interfaces.RequestAdCallback
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsAd
import io.voodoo.ads.sdk.shared.Logger

import java.util.UUID

abstract class VABaseAd internal constructor(
  protected val context: Context,
  override val id: String,
  val placementFormat: PlacementFormat,
  val zoneId: String?,
  protected val sdkManager: SDKManager
) :
  VoodooAdsAd, RequestAdCallback {

  var campaign: Campaign? = null
    private set

  override fun requestAd() {
    // The active check comes first, so an SDK that is both inactive and uninitialized reports
    // VA_SDK_DISABLED.
    if (!sdkManager.isSDKActive) {
      Logger.w(
        "[VoodooAds] request Ad : [STATE] The Android VoodooAds SDK is NOT ACTIVE",
        sdkManager.isVerbose
      )
      onRequestAdFailed(VARequestError.VA_SDK_DISABLED)
    } else if (!sdkManager.isInitialized) {
      Logger.w(
        "[VoodooAds] request Ad : [STATE] The Android VoodooAds SDK is NOT INITIALIZED",
        sdkManager.isVerbose
      )
      onRequestAdFailed(VARequestError.VA_SDK_UNINITIALIZED)
    } else {
      Logger.i(Logger.TAG, "[VoodooAds]request Ad for your app.", sdkManager.isVerbose)
      RequestAdController(placementFormat, zoneId, this).execute()
    }
  }

  override fun onRequestAdSuccess(response: Campaign) {
    this.campaign = response
    handleRequestAdSuccess(response)
  }

  override fun onRequestAdFailed(error: VARequestError) {
    // Because the campaign is cleared here, a failed later request makes a previously loaded ad
    // unavailable.
    campaign = null
    handleRequestAdFailed(error)
  }

  override fun isAdAvailable(): Boolean {
    return if (!sdkManager.isSDKActive) {
      Logger.i(
        Logger.TAG,
        "[VoodooAds] isAdAvailable : [STATE] The Android VoodooAds SDK is NOT ACTIVE"
      )
      false
    } else {
      // A null campaign gives null, which is not equal to true, so the result is false.
      campaign?.hasMainAssets() == true
    }
  }

  protected abstract fun handleRequestAdFailed(error: VARequestError)

  protected abstract fun handleRequestAdSuccess(campaign: Campaign)

  companion object {
    // The id is the format type, then "-" and zoneId when one is present, then a random UUID with
    // no separator. For example, type "banner" with zone "z1" gives "banner-z1" immediately
    // followed by the UUID.
    internal fun buildId(placementFormat: PlacementFormat, zoneId: String?): String {
      return StringBuilder(placementFormat.type).apply {
        zoneId?.let {
          append("-").append(it)
        }
      }.append(UUID.randomUUID())
        .toString()
    }
  }
}
