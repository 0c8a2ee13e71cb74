package io.voodoo.ads.sdk.ui.views

import android.content.Context
import android.widget.FrameLayout

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.ad.VABannerAd
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.service.utils.openExternalLink
import io.voodoo.ads.sdk.ui.views.creative.CreativeView

/**
 * The view a host places for a banner. It shows the banner's creative and reports the
 * creative's events to the banner ad.
 */
class BannerAdView(context: Context, private val bannerAd: VABannerAd) : FrameLayout(context), CreativeEventsListener {

    /**
     * A creative shown before is destroyed and replaced by the current one.
     */
    fun show() {
        (getChildAt(0) as? CreativeView)?.onDestroy()
        removeAllViews()
        bannerAd.creativeController?.getView(context, this)?.let {
            addView(it)
            it.show()
        }
    }

    override fun onAdCreativeDisplayed(asset: Campaign.Creative.Scene.Asset) {
        bannerAd.onAdDisplayed()
    }

    override fun onAdCreativeClicked(asset: Campaign.Creative.Scene.Asset) {
        bannerAd.onAdClicked()
        bannerAd.campaign?.let {
            TrackerManager.getInstance().sendTrackers(context, Campaign.TrackerEvent.AD_CLICK, it, bannerAd, "BannerAdView")
            context.openExternalLink(it.clickUrl())
        }
    }

    override fun onAdCreativeEnd(asset: Campaign.Creative.Scene.Asset) {}

    override fun onAdCreativeError(asset: Campaign.Creative.Scene.Asset) {
        bannerAd.onAdError()
    }
}
