/*
 * Controls a playable asset: it stores the cached file under an HTML name, builds its view, and
 * produces a javascript: URL that appends a script defining a VAPlayableAds object to the page.
 * That object routes voodooAdsExit to VoodooAds.trackClick() and exposes the advertising ID,
 * placement format, publisher name and a store-combined flag taken from the SDK settings and the
 * campaign.
 */
package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.ui.views.creative.CreativeView
import io.voodoo.ads.sdk.ui.views.creative.PlayableCreativeView

/**
 * Controller class to deal with 'PLAYABLE' only [Asset]
 */
internal class PlayableCreativeController(
        context: Context,
        asset: Campaign.Creative.Scene.Asset,
        campaign: Campaign,
        assetsCacheManager: CreativeCacheManager = CreativeCacheManager.getInstance(),
        private val sdkManager: SDKManager = VoodooAdsSDKManager
): CreativeController(context, asset, campaign, assetsCacheManager) {

    override fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean): CreativeView =
            PlayableCreativeView(context, this).apply {
                eventListener = creativeEventsListener
            }

    /**
     * Appends .html to whatever name the base class derives from the URL, so a base name of abc
     * becomes abc.html.
     */
    override fun getAssetFileName(downloadUrl: String): String {
        return super.getAssetFileName(downloadUrl) + ".html"
    }

    fun playableDataInjection(): String {

        // Falls back to an empty string when no advertising info is available.
        val idfa = sdkManager.appSettings.advertisingInfo?.advertisingId ?: ""

        val placementFormat = campaign.placementFormat
        val publisherName = campaign.publisherName ?: ""

        // Only the END scene reads its own assets; every other scene type uses the main scene's
        // assets.
        val relevantAssets = when(asset.sceneType) {
            Campaign.Creative.SceneType.END -> campaign.creative.end.assets
            else -> campaign.creative.main.assets
        }
        // This is 1 only when the scene holds more than one asset and at least one of them is
        // STORE: [PLAYABLE, STORE] gives 1, while a lone [STORE] gives 0.
        val isStoreCombined = if (relevantAssets.size > 1 && relevantAssets.any { it.type == Campaign.Creative.AssetType.STORE }) 1 else 0

        // The arguments must stay in the order of the four placeholders, and the last one is %d,
        // so it needs an integer.
        return String.format(TRACK_CLICK_JAVASCRIPT, idfa, placementFormat, publisherName, isStoreCombined)
    }

    companion object {
        private const val TRACK_CLICK_JAVASCRIPT = """javascript:(function(){
                    var parent = document.getElementsByTagName('html').item(0);
                    var script = document.createElement('script');
                    script.type = 'text/javascript';
                    script.innerHTML ="
                        var VAPlayableAds = {
                            voodooAdsExit : function() { VoodooAds.trackClick(); },
                            idfa: '%s',
                            placementFormat: '%s',
                            publisherName: '%s',
                            isStoreCombined: '%d',
                        };
                        ";
                    parent.appendChild(script);
                    })()
                """
    }
}
