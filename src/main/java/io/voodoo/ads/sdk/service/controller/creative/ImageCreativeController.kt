/*
 * Builds the on-screen view for an image asset of a campaign: getView creates an ImageCreativeView
 * bound to this controller and gives it the caller's events listener, and every other behaviour
 * comes unchanged from CreativeController.
 */
package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.ui.views.creative.CreativeView
import io.voodoo.ads.sdk.ui.views.creative.ImageCreativeView

/**
 * Controller class to deal with 'IMAGE' only [Asset]
 */
internal class ImageCreativeController(
        context: Context,
        asset: Campaign.Creative.Scene.Asset,
        campaign: Campaign,
        assetsCacheManager: CreativeCacheManager = CreativeCacheManager.getInstance()
): CreativeController(context, asset, campaign, assetsCacheManager) {

    /**
     * The isModal flag is part of the shared signature but is not used by this controller.
     */
    override fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean): CreativeView =
            ImageCreativeView(context, this).apply {
                eventListener = creativeEventsListener
            }
}
