/*
 * Shows a playable creative from the downloaded file in a web view, with a spinner while the
 * download is pending. The view registers as the controller's download listener. It is also
 * exposed to page script as the JavaScript interface "VoodooAds", so the page can call trackClick.
 * When the page finishes loading, the view loads the controller's injection and reports display. A
 * load error or failed download hides the view, deletes the asset and reports an error. The loaded
 * flag lets only the first outcome reach the listener.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.widget.ProgressBar

import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.controller.creative.PlayableCreativeController
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

class PlayableCreativeView internal constructor(
    context: Context,
    controller: PlayableCreativeController
) : CreativeView(context, controller), CreativeController.CreativeDownloadListener {

    private val webView: BaseWebView
    private val loader: ProgressBar
    private var loaded: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.va_view_playable_ad, this, true)
        webView = findViewById(R.id.va__playableView)
        loader = findViewById(R.id.va__loader)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        initWebView()
        controller.downloadListener = this
    }

    private fun initWebView() {
        webView.enableJavascriptCaching()
        webView.addJavascriptInterface(this, "VoodooAds")
        webView.setWebClientListener (object : BaseWebView.WebClientListener {
            override fun onLoadFinished() {
                // The injection is loaded only after the page has finished loading, so it runs
                // against the loaded document. Display is reported right away, without waiting for
                // the injection to finish.
                webView.loadUrl((controller as PlayableCreativeController).playableDataInjection())
                onPlayableLoadSuccess()
            }

            override fun onLoadError(error: BaseWebView.LoadException) {
                onCreativeDownloadError()
                LogEventReporter.getInstance().sendErrorLog(error, LogType.PLAYABLE_VIEW_ERROR, controller.campaign)
            }
        })
    }

    override fun show() {
        if (!loaded) {
            when (controller.downloadStatus) {
                DownloadStatus.NOT_DOWNLOAD_YET -> showLoader(true)
                DownloadStatus.ERROR_DOWNLOAD -> onCreativeDownloadError()
                // The URL is the controller's FILE_SCHEME prefix plus the file path. Success or
                // failure comes back through the web client listener set in initWebView, not here.
                DownloadStatus.SUCCESS_DOWNLOAD -> webView.loadUrl(CreativeController.FILE_SCHEME + controller.downloadFile.absolutePath)
            }
        }
    }

    private fun onPlayableLoadSuccess() {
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
            visibility = GONE
            controller.cancelAndDeleteAsset()
            eventListener?.onAdCreativeError(asset)
        }
    }

    override fun onCreativeDownloadComplete() {
        show()
    }

    /**
     * Page script calls this on a JavaScript thread, not the UI thread. The click is therefore
     * posted to the view's message queue before it reaches the listener.
     */
    @JavascriptInterface
    @Suppress("Unused")
    fun trackClick() {
        post { eventListener?.onAdCreativeClicked(asset) }
    }

    override fun onDestroy() {
        // The web view is destroyed first, then the base class removes it from the frame and drops
        // the listener.
        webView.destroy()
        super.onDestroy()
    }

    private fun showLoader(isShow: Boolean) {
        loader.visibility = if (isShow) VISIBLE else GONE
    }
}
