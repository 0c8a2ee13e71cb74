/*
 * Controls a web asset: getView builds a WebCreativeView wired to the caller's listener. download
 * is overridden with an empty body, so calling it on this controller does no work.
 */
package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.ui.views.creative.CreativeView
import io.voodoo.ads.sdk.ui.views.creative.WebCreativeView

/**
 * Controller class to deal with 'WEB' only [Asset]
 */
internal class WebCreativeController(
        context: Context,
        asset: Campaign.Creative.Scene.Asset,
        campaign: Campaign,
        assetsCacheManager: CreativeCacheManager = CreativeCacheManager.getInstance()
): CreativeController(context, asset, campaign, assetsCacheManager) {

    /**
     * Callers may invoke download as they would on any other controller; here it returns at once
     * without touching the cache manager.
     */
    override fun download() {}

    override fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean): CreativeView =
            WebCreativeView(context, this).apply {
                eventListener = creativeEventsListener
            }


}
