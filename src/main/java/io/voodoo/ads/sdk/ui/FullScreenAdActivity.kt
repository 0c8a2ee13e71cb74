/*
 * Looks up the ad by the id extra in the SDK manager's ad map and shows its campaign's main scene,
 * with one creative view per asset from the ad's controllers. The close button appears after the
 * campaign's guaranteed duration or when a creative ends. The first close moves to the end scene
 * if there is one; the next close sends the close trackers, reports dismissal to the ad and
 * finishes. Creative clicks notify the ad, send click trackers and open the click URL. One
 * main-looper handler holds the pending close-button timer, and every current creative view
 * receives the lifecycle calls.
 */
package io.voodoo.ads.sdk.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.ad.VAFullScreenAd
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.utils.hideNavigationUI
import io.voodoo.ads.sdk.service.utils.openExternalLink
import io.voodoo.ads.sdk.ui.utils.EXTRA_AD_MANAGER_ID
import io.voodoo.ads.sdk.ui.views.creative.CreativeView

/**
 * Shows a full-screen ad: the main scene, then the end scene when the campaign has one. Closing
 * the last scene dismisses the ad.
 */
class FullScreenAdActivity : Activity(), CreativeEventsListener {

    companion object {
        private const val TAG = "FullScreenAdActivity"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the screen be started from a non-activity context such as
         * the application.
         */
        fun getIntent(context: Context, adId: String): Intent =
            Intent(context, FullScreenAdActivity::class.java)
                .putExtra(EXTRA_AD_MANAGER_ID, adId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    private lateinit var ad: VAFullScreenAd
    private lateinit var campaign: Campaign
    private lateinit var creativesContainer: FrameLayout
    private lateinit var closeButton: Button
    /**
     * Holds only the current scene's views; showScene destroys and replaces them, so lifecycle
     * calls reach only what is on screen.
     */
    private val creativeViews = ArrayList<CreativeView>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once the end scene is shown, so the next close dismisses instead of moving to the end
     * scene again.
     */
    private var showingEndScene = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? turns a missing extra, an unknown id or an ad of another type into null instead of
        // throwing.
        val ad = intent.getStringExtra(EXTRA_AD_MANAGER_ID)?.let { VoodooAdsSDKManager.ads[it] } as? VAFullScreenAd
        val campaign = ad?.campaign
        // The ad is gone, e.g. the process was restarted: nothing to show.
        if (ad == null || campaign == null) {
            finish()
            return
        }
        this.ad = ad
        this.campaign = campaign
        hideNavigationUI()
        setContentView(R.layout.va_activity_full_screen_ad)
        creativesContainer = findViewById(R.id.va__creativesContainer)
        closeButton = findViewById(R.id.va__closeButton)
        closeButton.setOnClickListener { onCloseClicked() }
        showScene(campaign.creative.main)
        // The main scene can be closed after its guaranteed duration, or sooner when its video ends.
        handler.postDelayed({ showCloseButton() }, campaign.guaranteedDuration() * 1000L)
    }

    /**
     * Controllers are kept by asset type, so each asset is shown with its type's controller. A
     * store asset beside another asset is shown on top of it, as the modal.
     */
    private fun showScene(scene: Campaign.Creative.Scene) {
        // The old views get onDestroy before they leave the container.
        creativeViews.forEach { it.onDestroy() }
        creativeViews.clear()
        creativesContainer.removeAllViews()
        // sortedBy on a Boolean puts false first and keeps the original order within each group,
        // so store assets come last and are added on top. With a video and a store asset, when
        // totalAssets is above 1, the store asset is shown as the modal.
        scene.assets.sortedBy { it.type == Campaign.Creative.AssetType.STORE }.forEach { asset ->
            val isModal = asset.type == Campaign.Creative.AssetType.STORE && scene.totalAssets > 1
            // An asset type with no controller is skipped, so a scene can show fewer views than it
            // has assets.
            ad.creativeControllers[asset.type.id]?.getView(this, this, isModal)?.let {
                creativeViews.add(it)
                creativesContainer.addView(it)
            }
        }
        // show() runs only after every view is in the container.
        creativeViews.forEach { it.show() }
    }

    private fun showCloseButton() {
        closeButton.visibility = View.VISIBLE
    }

    private fun onCloseClicked() {
        if (!showingEndScene && campaign.hasEndAssets()) {
            showingEndScene = true
            // Drops the main scene's pending close-button timer so it cannot fire during the end
            // scene.
            handler.removeCallbacksAndMessages(null)
            sendTrackers(Campaign.TrackerEvent.AD_TRANSITION)
            showScene(campaign.creative.end)
        } else {
            // Any close with no end scene left to show sends AD_CLOSE, reports dismissal and
            // finishes.
            sendTrackers(Campaign.TrackerEvent.AD_CLOSE)
            ad.onAdDismiss()
            finish()
        }
    }

    private fun sendTrackers(event: Campaign.TrackerEvent) {
        TrackerManager.getInstance().sendTrackers(applicationContext, event, campaign, ad, TAG)
    }

    override fun onAdCreativeClicked(asset: Campaign.Creative.Scene.Asset) {
        ad.onAdClicked()
        sendTrackers(Campaign.TrackerEvent.AD_CLICK)
        // The link comes from the campaign's click URL, not from the clicked asset.
        openExternalLink(campaign.clickUrl())
    }

    override fun onAdCreativeEnd(asset: Campaign.Creative.Scene.Asset) {
        // A creative's end shows the close button, which can be sooner than the
        // guaranteed-duration timer.
        showCloseButton()
    }

    override fun onAdCreativeError(asset: Campaign.Creative.Scene.Asset) {
        sendTrackers(Campaign.TrackerEvent.AD_ERROR)
    }

    override fun onAdCreativeDisplayed(asset: Campaign.Creative.Scene.Asset) {}

    override fun onResume() {
        super.onResume()
        creativeViews.forEach { it.onResume() }
    }

    override fun onPause() {
        // Creatives pause before the activity's own onPause runs.
        creativeViews.forEach { it.onPause() }
        super.onPause()
    }

    override fun onDestroy() {
        // Only fields set at construction are used here, so this also holds when onCreate finished
        // early without setting ad or campaign; clearing the handler keeps the timer off a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null)
        creativeViews.forEach { it.onDestroy() }
        super.onDestroy()
    }
}
