/*
 * Displays a downloaded store-page creative in a web view, using either the modal or the plain web
 * view from the inflated layout. show() acts on the controller's download status: it shows the
 * loader while the file is pending, loads the local file once downloaded, and reports an error if
 * the download failed. When the download finishes, the controller calls
 * onCreativeDownloadComplete, which runs show() again. The loaded flag lets only the first load
 * success or error reach the event listener.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.controller.creative.StoreCreativeController
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

class StoreCreativeView internal constructor(
    context: Context,
    controller: StoreCreativeController,
    isModal: Boolean
) : CreativeView(context, controller), CreativeController.CreativeDownloadListener {

    private val webView: BaseWebView
    private val loader: ProgressBar
    /**
     * Set by the first load success or error. After that, show() and both handlers do nothing, so
     * the listener hears exactly one outcome.
     */
    private var loaded = false

    init {
        this.id = R.id.va__storeView
        LayoutInflater.from(context).inflate(R.layout.va_view_store_ad, this, true)
        loader = findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // In modal mode the web view is taken from the modal layout and the modal container is
        // made visible. Otherwise the plain store web view itself is made visible.
        if (isModal) {
            webView = findViewById(R.id.va__storeModalWebView)
            findViewById<View>(R.id.va__storeModalView).visibility = VISIBLE
        } else {
            webView = findViewById(R.id.va__storeWebView)
            webView.visibility = VISIBLE
        }
        initWebView()
        // Registered after the web view and its client listener are set up, so a completion
        // callback that runs show() finds them ready.
        controller.downloadListener = this
    }

    private fun initWebView() {
        webView.enableJavascriptCaching()
        // Exposes this view's @JavascriptInterface methods, such as onOpenStoreClicked, to page
        // script under the name VoodooAds.
        webView.addJavascriptInterface(this, "VoodooAds")
        webView.disableScrollingAndZoom()
        webView.setWebClientListener(object: BaseWebView.WebClientListener{
            override fun onLoadFinished() {
                onStoreLoadSuccess()
            }

            override fun onLoadError(error: BaseWebView.LoadException) {
                onCreativeDownloadError()
                LogEventReporter.getInstance().sendErrorLog(error, LogType.STORE_VIEW_ERROR, controller.campaign)
            }

        })
    }

    override fun show() {
        if (!loaded) {
            // NOT_DOWNLOAD_YET only shows the loader; the later download-complete callback calls
            // show() again to load the file. Any other status is ignored.
            when (controller.downloadStatus) {
                DownloadStatus.NOT_DOWNLOAD_YET -> {
                    showLoader(true)
                }

                DownloadStatus.SUCCESS_DOWNLOAD -> {
                    webView.loadUrl(CreativeController.FILE_SCHEME + controller.downloadFile.absolutePath)
                }

                DownloadStatus.ERROR_DOWNLOAD -> {
                    onCreativeDownloadError()
                }

                else -> {}
            }
        }
    }

    private fun onStoreLoadSuccess() {
        if (!loaded) {
            loaded = true
            showLoader(false)
            eventListener?.onAdCreativeDisplayed(asset)
        }
    }

    override fun onCreativeDownloadError() {
        if (!loaded) {
            loaded = true
            visibility = GONE
            showLoader(false)
            // This handler also runs on web view load errors, so a page that fails to load deletes
            // the downloaded asset as well.
            controller.cancelAndDeleteAsset()
            eventListener?.onAdCreativeError(asset)
        }
    }

    override fun onCreativeDownloadComplete() {
        show()
    }

    @JavascriptInterface
    fun onOpenStoreClicked() {
        post { eventListener?.onAdCreativeClicked(asset) }
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }


    /**********************************************************************************************
     * PRIVATE METHODS
     *********************************************************************************************/
    private fun showLoader(value: Boolean) {
        loader.visibility = if (value) VISIBLE else GONE
    }

}
