/*
 * Provides the banner ad on top of VABaseAd. The base class checks SDK state and runs the request,
 * then calls handleRequestAdSuccess or handleRequestAdFailed here. On success, a creative
 * controller is built for the first main asset and starts downloading, and then the listener is
 * told. showAd sends impression trackers for the stored campaign and then shows the single
 * BannerAdView, which reports clicks, display and errors back through the public on* methods.
 */
package io.voodoo.ads.sdk.service.ad

import android.content.Context
import android.view.View

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.ui.views.BannerAdView

class VABannerAd(
  context: Context,
  adManagerId: String,
  placementFormat: PlacementFormat,
  zoneId: String?,
  sdkManager: SDKManager
) : VABaseAd(context, adManagerId, placementFormat, zoneId, sdkManager), VoodooAdsBannerAd {

  // Controller
  private var voodooAdsCallback: VoodooAdsCallBack? = null
  var creativeController: CreativeController? = null
  private val bannerView = BannerAdView(context, this)

  // Flag
  private var adClicked = false

  override fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?) {
    this.voodooAdsCallback = voodooAdsCallback
  }

  override fun handleRequestAdSuccess(campaign: Campaign) {
    // Only assets[0] is used. If build returns null, download is skipped and creativeController
    // stays null, but onRequestAdSuccess is still called.
    creativeController =
      CreativeController.build(context, campaign.creative.main.assets[0], campaign)?.apply {
        download()
      }
    voodooAdsCallback?.onRequestAdSuccess()
  }

  override fun handleRequestAdFailed(error: VARequestError) {
    voodooAdsCallback?.onRequestAdFailed(error)
  }

  override fun getBannerView(): View? = bannerView

  override fun showAd() {
    // When no campaign is stored, for example after a failed request, no trackers are sent, but
    // the view is still shown.
    campaign?.let {
      TrackerManager.getInstance().sendTrackers(
        context,
        Campaign.TrackerEvent.AD_IMPRESSION,
        it,
        this,
        "BannerAdView"
      )
    }
    bannerView.show()
  }

  fun adClicked(): Boolean = adClicked

  fun onAdClicked() {
    // The flag is set before the listener is notified and is never reset, so adClicked stays true
    // for the life of this object.
    adClicked = true
    voodooAdsCallback?.onAdClicked()
  }

  fun onAdDisplayed() {
    voodooAdsCallback?.onAdDisplayed()
  }

  /**
   * The listener hears about an error as a dismissal.
   */
  fun onAdError() {
    voodooAdsCallback?.onAdDismissed()
  }
}
