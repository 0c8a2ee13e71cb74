/*
 * Displays an image creative in a full-size frame, with a spinner until the controller's download
 * finishes. The view registers as the controller's download listener, so a download that completes
 * later calls show() again. On that call show decodes the file and reports display. On any failure
 * it hides the view, deletes the asset and reports an error. The loaded flag lets only the first
 * of these two outcomes reach the listener.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView

import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.controller.creative.ImageCreativeController
import io.voodoo.ads.sdk.service.manager.LogEventReporter

import java.io.IOException

class ImageCreativeView internal constructor(
    context: Context,
    controller: ImageCreativeController
) : CreativeView(context, controller), CreativeController.CreativeDownloadListener {

    private val imageView: AppCompatImageView
    private val loader: ProgressBar
    /**
     * Whichever outcome arrives first sets this flag. After that, show() and the error callback do
     * nothing, so the listener gets at most one display or error event.
     */
    private var loaded: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.va_view_image_ad, this, true)
        imageView = findViewById(R.id.va__imageView)
        loader = findViewById(R.id.va__loader)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setOnClickListener { eventListener?.onAdCreativeClicked(asset = this.asset) }
        controller.downloadListener = this
    }

    override fun show() {
        if (!loaded) {
            // Example: NOT_DOWNLOAD_YET only shows the spinner. The later completion callback
            // calls show() again, which then takes the SUCCESS_DOWNLOAD branch, or the
            // ERROR_DOWNLOAD branch if the download failed.
            when (controller.downloadStatus) {
                DownloadStatus.NOT_DOWNLOAD_YET -> showLoader(true)
                DownloadStatus.ERROR_DOWNLOAD -> onCreativeDownloadError()
                DownloadStatus.SUCCESS_DOWNLOAD -> {
                    try {
                        // A file that can't be decoded gives null, and takes the error path.
                        imageView.setImageBitmap(
                            BitmapFactory.decodeFile(controller.downloadFile.absolutePath)
                                ?: throw IOException("Undecodable image ${controller.downloadFile.name}")
                        )
                        onImageLoadSuccess()
                    } catch (e: Exception) {
                        LogEventReporter.getInstance().sendErrorLog(e, LogType.IMAGE_VIEW_ERROR, controller.campaign)
                        onCreativeDownloadError()
                    } catch (e: Error) {
                        LogEventReporter.getInstance().sendErrorLog(Exception(e.message), LogType.IMAGE_VIEW_ERROR, controller.campaign)
                        onCreativeDownloadError()
                    }
                }
            }
        }
    }

    private fun onImageLoadSuccess() {
        if (!loaded) {
            loaded = true
            showLoader(false)
            eventListener?.onAdCreativeDisplayed(asset)
        }
    }

    override fun onCreativeDownloadError() {
        if (!loaded) {
            loaded = true
            showLoader(false)
            // GONE takes the failed creative out of layout, so it no longer occupies space in the
            // parent.
            visibility = GONE
            controller.cancelAndDeleteAsset()
            eventListener?.onAdCreativeError(asset)
        }
    }

    override fun onCreativeDownloadComplete() {
        show()
    }

    private fun showLoader(isShow: Boolean) {
        loader.visibility = if (isShow) VISIBLE else GONE
    }
}
