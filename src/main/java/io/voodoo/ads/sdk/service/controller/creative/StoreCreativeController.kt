/*
 * Controls a store asset: the cached file name gets an .html suffix, and getView builds a
 * StoreCreativeView. Among these controllers it is the only one that passes isModal on to its
 * view; the rest is inherited from CreativeController.
 */
package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.ui.views.creative.CreativeView
import io.voodoo.ads.sdk.ui.views.creative.StoreCreativeView

/**
 * Controller class to deal with 'STORE' only [Asset]
 */
internal class StoreCreativeController(
        context: Context,
        asset: Campaign.Creative.Scene.Asset,
        campaign: Campaign,
        assetsCacheManager: CreativeCacheManager = CreativeCacheManager.getInstance()
): CreativeController(context, asset, campaign, assetsCacheManager) {

    /**
     * The suffix is added after the base class's own naming, so a base name of abc becomes
     * abc.html.
     */
    override fun getAssetFileName(downloadUrl: String): String {
        return super.getAssetFileName(downloadUrl) + ".html"
    }

    override fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean): CreativeView =
            StoreCreativeView(context, this, isModal).apply {
                eventListener = creativeEventsListener
            }
}
