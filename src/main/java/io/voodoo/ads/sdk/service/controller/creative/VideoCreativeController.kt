/*
 * Controls a video asset that can be both downloaded and streamed. Both URLs come from one base
 * URL, which is the asset URL with any .mp4 or .m3u8 ending removed, and each adds its own
 * extension back. getView builds a VideoCreativeView wired to the caller's listener.
 */
package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.ui.views.creative.CreativeView
import io.voodoo.ads.sdk.ui.views.creative.VideoCreativeView

/**
 * Controller class to deal with a 'VIDEO' only [Asset]
 */
internal class VideoCreativeController(
        context: Context,
        asset: Campaign.Creative.Scene.Asset,
        campaign: Campaign,
        assetsCacheManager: CreativeCacheManager = CreativeCacheManager.getInstance()
): CreativeController(context, asset, campaign, assetsCacheManager) {

    override fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean): CreativeView =
            VideoCreativeView(context, this).apply {
                eventListener = creativeEventsListener
            }

    override fun getAssetDownloadUrl(): String {
        return getVideoAssetUrl() + DOWNLOAD_EXTENSION
    }

    fun getAssetStreamUrl(): String {
        return getVideoAssetUrl() + STREAM_EXTENSION
    }

    /**
     * Removes .mp4 first, then .m3u8, so v.m3u8 becomes v; the download URL is then v.mp4 and the
     * stream URL is v.m3u8, whichever form the campaign stored.
     */
    private fun getVideoAssetUrl(): String {
        return asset.url.removeSuffix(DOWNLOAD_EXTENSION).removeSuffix(STREAM_EXTENSION)
    }

    companion object {
        const val DOWNLOAD_EXTENSION = ".mp4"
        const val STREAM_EXTENSION = ".m3u8"
    }
}
