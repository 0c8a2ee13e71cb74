/*
 * Full-screen ad that, once a campaign request succeeds, builds one creative controller per
 * distinct asset type from the main and end scenes and starts each download before reporting
 * success to the optional callback. showAd reports the display, sends the impression tracker and
 * launches FullScreenAdActivity with this ad's id, but only when isAdAvailable returns true.
 * Dismissal reports to the callback, then cancels every controller, empties the map and clears the
 * click flag.
 */
package io.voodoo.ads.sdk.service.ad

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsFullScreenAd
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.shared.Logger
import io.voodoo.ads.sdk.ui.FullScreenAdActivity

class VAFullScreenAd internal constructor(context: Context, adManagerId: String, placementFormat: PlacementFormat, zoneId: String?, sdkManager: SDKManager) :
    VABaseAd(context, adManagerId, placementFormat, zoneId, sdkManager), VoodooAdsFullScreenAd {

    private var voodooAdsCallback: VoodooAdsCallBack? = null

    /**
     * Keyed by asset type id, so a later asset of an already seen type is skipped; for example, a
     * main VIDEO plus an end VIDEO yields one controller.
     */
    val creativeControllers = HashMap<String, CreativeController>()

    private var adClicked = false

    override fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?) {
        this.voodooAdsCallback = voodooAdsCallback
    }

    override fun handleRequestAdSuccess(campaign: Campaign) {

        // Initialize all creatives
        val assets = ArrayList<Campaign.Creative.Scene.Asset>().apply {
            addAll(campaign.creative.main.assets)
            addAll(campaign.creative.end.assets)
        }

        creativeControllers.clear()
        assets.forEach {asset ->
            if(!creativeControllers.containsKey(asset.type.id)){
                // build returns null for unsupported asset types, which get no controller and no
                // download.
                CreativeController.build(context, asset, campaign)?.let { controller ->
                    creativeControllers[asset.type.id] = controller
                    controller.download()
                }
            }
        }

        // Success is reported right after the downloads start, before any of them finish.
        voodooAdsCallback?.onRequestAdSuccess()
    }

    override fun handleRequestAdFailed(error: VARequestError) {
        voodooAdsCallback?.onRequestAdFailed(error)
    }

    override fun showAd() {
        if (isAdAvailable()) {
            Logger.i(Logger.TAG, "[VoodooAds]\u00a0Showing the ad for the placement ${campaign?.placementFormat}", sdkManager.isVerbose)
            voodooAdsCallback?.onAdDisplayed()
            campaign?.let { campaign -> TrackerManager.getInstance().sendTrackers(context, Campaign.TrackerEvent.AD_IMPRESSION, campaign, this,"FullScreenAdActivity") }
            startAdActivity()
        }
    }

    fun adClicked() = adClicked

    fun onAdDismiss() {
        voodooAdsCallback?.onAdDismissed()
        // Reset runs after the callback, so adClicked() still returns the click state while the
        // dismissal is reported.
        invalidate()
    }

    fun onAdClicked() {
        adClicked = true
        voodooAdsCallback?.onAdClicked()
    }

    private fun startAdActivity() {
        context.startActivity(FullScreenAdActivity.getIntent(context, id))
    }

    /**
     * Method that fully reset the [VAFullScreenAd]
     */
    private fun invalidate() {
        creativeControllers.values.forEach {
            it.cancel()
        }
        creativeControllers.clear()
        adClicked = false
    }
}
