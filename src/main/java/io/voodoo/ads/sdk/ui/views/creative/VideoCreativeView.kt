/*
 * Plays a video creative from the downloaded file if the controller has it, and otherwise streams
 * the asset URL as HLS. The player reports back through PlayerCallback. onPrepared signals
 * display, onComplete signals the end, and onError deletes the asset, notifies the listener and
 * logs the failure. Pause, resume and destroy are forwarded to the player.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.service.controller.creative.VideoCreativeController
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.VideoPlayerView

class VideoCreativeView internal constructor(context: Context, controller: VideoCreativeController) : CreativeView(context, controller), VideoPlayerView.PlayerCallback {

    private val playerView: VideoPlayerView
    /**
     * Filled by onPrepared with the duration the player reports.
     */
    private var videoDuration = 0
    private val guaranteedDuration: Int

    init {
        // The campaign's guaranteed duration scaled by 1000, so 5 becomes 5000.
        guaranteedDuration = controller.campaign.creative.main.guaranteedDuration * 1000
        playerView = LayoutInflater.from(context)
            .inflate(R.layout.va__view_video_ad, this, true)
            .findViewById(R.id.va_player_view)
        this.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        // A tap anywhere on the view reports a click, regardless of playback state.
        this.setOnClickListener { eventListener?.onAdCreativeClicked(asset) }
        playerView.playerCallback = this
    }

    override fun show() {
        // Both Exception and Error are caught. An Error is wrapped so it follows the same onError
        // path as player failures: the asset is deleted, the listener is told and the failure is
        // logged.
        try {
            if (controller.isCreativeDownloaded())
                playerView.play(Uri.fromFile(controller.downloadFile), VideoPlayerView.MediaSourceType.FILE)
            else
                playerView.play(Uri.parse((controller as VideoCreativeController).getAssetStreamUrl()), VideoPlayerView.MediaSourceType.HLS)
        } catch (error: Exception) {
            onError(error)
        } catch (error: Error) {
            onError(Exception(error))
        }
    }

    override fun onPause() {
        super.onPause()
        playerView.pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        playerView.resumeVideo()
    }

    override fun onDestroy() {
        playerView.stopVideo()
        super.onDestroy()
    }

    // MARK: PlayerCallback

    override fun onComplete() {
        eventListener?.onAdCreativeEnd(asset)
    }

    /**
     * The error may be null. The asset is still deleted and the listener still told; only the log
     * is skipped.
     */
    override fun onError(error: Exception?) {
        controller.cancelAndDeleteAsset()
        eventListener?.onAdCreativeError(asset)
        error?.let {
            LogEventReporter.getInstance().sendErrorLog(it, LogType.VIDEO_PLAYER_ERROR, controller.campaign)
        }
    }

    override fun onPrepared(duration: Int) {
        this.videoDuration = duration
        // Display is reported when the player is prepared, not when playback completes.
        eventListener?.onAdCreativeDisplayed(asset)
    }

}
