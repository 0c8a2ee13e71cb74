package io.voodoo.ads.sdk.ui.views.commun

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView shared by the creative views. Local files may be loaded until
 * disableDeviceContentAccess is called; load results reach the [WebClientListener].
 */
class BaseWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private var webClientListener: WebClientListener? = null

    init {
        settings.allowFileAccess = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                webClientListener?.onLoadFinished()
            }

            // Only a failure of the page itself is reported, not of one of its resources.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) {
                    webClientListener?.onLoadError(LoadException("${error?.errorCode} ${error?.description} ${request.url}"))
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun enableJavascriptCaching() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /**
     * Move gestures are consumed so the page can't scroll; taps still reach it.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun disableScrollingAndZoom() {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }
    }

    fun disableDeviceContentAccess() {
        settings.allowFileAccess = false
        settings.allowContentAccess = false
    }

    fun setWebClientListener(listener: WebClientListener?) {
        webClientListener = listener
    }

    interface WebClientListener {
        fun onLoadFinished()
        fun onLoadError(error: LoadException)
    }

    class LoadException(message: String) : Exception(message)
}
