/*
 * Shows a web creative by loading the asset URL in a web view with device content access,
 * scrolling and zoom turned off. show() displays the loader and starts the load. The client
 * listener then calls the success or error handler, and the loaded flag lets only the first of
 * these reach the event listener. Touches on the page are consumed and turned into click events,
 * and pause, resume and destroy are forwarded to the web view.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ProgressBar
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.service.controller.creative.WebCreativeController
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.ui.views.commun.BaseWebView

class WebCreativeView internal constructor(context: Context, controller: WebCreativeController): CreativeView(context, controller) {

    private val webView: BaseWebView
    private val loader: ProgressBar
    /**
     * Also guards show(): once a load has succeeded or failed, calling show() again does not
     * reload the URL.
     */
    private var loaded = false

    init {
        LayoutInflater.from(context).inflate(R.layout.va_view_web_ad, this, true)
        webView = findViewById(R.id.va__webView)
        loader = findViewById(R.id.va__loader)
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        initWebView()
    }

    private fun initWebView() {
        webView.disableDeviceContentAccess()
        webView.disableScrollingAndZoom()
        webView.enableJavascriptCaching()
        webView.setWebClientListener(object : BaseWebView.WebClientListener {
            override fun onLoadFinished() {
                onLoadWebSuccess()
            }

            override fun onLoadError(error: BaseWebView.LoadException) {
                onLoadWebError()
                LogEventReporter.getInstance().sendErrorLog(error, LogType.WEBVIEW_ERROR, controller.campaign )
            }

        })
        // Returning true consumes every touch, so the page itself receives none. Only ACTION_DOWN
        // reports a click, so one tap gives one click event rather than one per move or up event.
        webView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                eventListener?.onAdCreativeClicked(asset)
            }
            true
        }
    }

    override fun show() {
        if (!loaded) {
            showLoader(true)
            // The loader stays visible until onLoadWebSuccess or onLoadWebError hides it.
            webView.loadUrl(controller.asset.url)
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    private fun onLoadWebSuccess() {
        if (!loaded) {
            loaded = true
            showLoader(false)
            eventListener?.onAdCreativeDisplayed(asset)
        }
    }

    /**
     * A failed load hides this view and tells the listener, but unlike the store view it does not
     * delete any asset through the controller.
     */
    private fun onLoadWebError() {
        if (!loaded) {
            loaded = true
            showLoader(false)
            visibility = GONE
            eventListener?.onAdCreativeError(asset)
        }
    }

    /**********************************************************************************************
     * PRIVATE METHODS
     *********************************************************************************************/
    private fun showLoader(value: Boolean) {
        loader.visibility = if (value) VISIBLE else GONE
    }

}
