/*
 * Base frame for a campaign creative. Subclasses render the controller's asset in show() and
 * report display, click or error to eventListener. onDestroy removes child views and drops the
 * listener.
 */
package io.voodoo.ads.sdk.ui.views.creative

import android.content.Context
import android.widget.FrameLayout

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.controller.creative.CreativeController
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener

abstract class CreativeView(
    context: Context,
    val controller: CreativeController
) : FrameLayout(context) {

    val asset: Campaign.Creative.Scene.Asset = controller.asset
    var eventListener: CreativeEventsListener? = null

    abstract fun show()

    open fun onDestroy() {
        removeAllViews()
        eventListener = null
    }

    open fun onResume() {}

    open fun onPause() {}
}
