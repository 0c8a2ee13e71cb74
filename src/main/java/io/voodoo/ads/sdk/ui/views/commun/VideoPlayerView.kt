package io.voodoo.ads.sdk.ui.views.commun

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Plays one video with the platform MediaPlayer on its surface. The player starts as soon as it
 * is prepared; the surface is attached whenever it exists.
 */
class VideoPlayerView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    var playerCallback: PlayerCallback? = null
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var paused = false

    init {
        holder.addCallback(this)
    }

    /**
     * A FILE source is a local path; an HLS source is streamed by the platform player from its URL.
     */
    fun play(uri: Uri, type: MediaSourceType) {
        stopVideo()
        mediaPlayer = MediaPlayer().apply {
            when (type) {
                MediaSourceType.FILE -> setDataSource(uri.path)
                MediaSourceType.HLS -> setDataSource(context, uri)
            }
            if (holder.surface?.isValid == true) setDisplay(holder)
            setOnPreparedListener {
                prepared = true
                it.start()
                playerCallback?.onPrepared(it.duration)
            }
            setOnCompletionListener { playerCallback?.onComplete() }
            setOnErrorListener { _, what, extra ->
                playerCallback?.onError(Exception("MediaPlayer error $what ($extra)"))
                true
            }
            prepareAsync()
        }
    }

    fun pauseVideo() {
        mediaPlayer?.takeIf { prepared && it.isPlaying }?.let {
            it.pause()
            paused = true
        }
    }

    /**
     * Only a video paused by pauseVideo starts again, so a finished video is not replayed.
     */
    fun resumeVideo() {
        mediaPlayer?.takeIf { paused }?.let {
            it.start()
            paused = false
        }
    }

    fun stopVideo() {
        prepared = false
        paused = false
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mediaPlayer?.setDisplay(null)
    }

    enum class MediaSourceType { FILE, HLS }

    interface PlayerCallback {
        fun onPrepared(duration: Int)
        fun onComplete()
        fun onError(error: Exception?)
    }
}
