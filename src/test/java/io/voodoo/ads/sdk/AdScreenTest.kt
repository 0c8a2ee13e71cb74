/*
 * Drives the SDK's full-screen ad activity and its banner view from requestAd through showAd,
 * clicks and closing, while the ad network server answers requests and records tracker hits.
 * freshSdk clears the SDK's singletons and initializes it before every test. ad and request get a
 * campaign and wait until its creatives are downloaded, and screen builds the activity from the
 * intent that showAd started. events collects the callback names in arrival order, and
 * waitForTrackers polls the server until the ad's trackers, matched by its transaction id, have
 * arrived.
 */
package io.voodoo.ads.sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.server.AdNetworkServer
import io.voodoo.ads.sdk.service.ad.VABannerAd
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.ad.VAFullScreenAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.ui.FullScreenAdActivity
import io.voodoo.ads.sdk.ui.views.creative.ImageCreativeView
import io.voodoo.ads.sdk.ui.views.creative.StoreCreativeView
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The full-screen ad screen and the banner, from showAd, against the stand-in ad network. The
 * host's part is played where Robolectric renders nothing: the video's media info.
 */
@RunWith(RobolectricTestRunner::class)
class AdScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = AdNetworkServer.start()
    /**
     * Filled by the callback that request installs. JUnit makes a new test instance, and so a new
     * list, for each test, so the order asserts see only this test's callbacks.
     */
    private val events = mutableListOf<String>()
    private val storeLink = "https://play.google.com/store/apps/details?id=com.sample.game"

    @Before
    fun freshSdk() {
        resetSdk()
        server.reset()
        VoodooAdsSDKManager.initialize(context, false, true)
        // Waiting for appAlreadyCreated makes sure the SDK has finished starting before a test
        // requests an ad.
        waitFor { VoodooAdsSDKManager.appSettings.appAlreadyCreated }
    }

    @Test
    fun fullScreenAdIsShownClickedAndClosed() {
        val ad = ad("image")
        ad.showAd()
        // Robolectric records started activities instead of launching them. The recorded intent's
        // "id" extra is what lets the activity find the ad.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(FullScreenAdActivity::class.java.name, intent.component!!.className)
        assertEquals(ad.id, intent.getStringExtra("id"))
        val activity = Robolectric.buildActivity(FullScreenAdActivity::class.java, intent).setup().get()
        creatives(activity)[0].performClick()
        assertEquals(storeLink, shadowOf(context).nextStartedActivity.dataString)
        // Five seconds is when an image ad's close button appears, as
        // closeComesAfterTheGuaranteedDurationOrTheVideoEnd shows, so the close click below can
        // land.
        idle(5_000)
        close(activity)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onRequestAdSuccess", "onAdDisplayed", "onAdClicked", "onAdDismissed"), events)
        // After dismissal the ad no longer holds any creative controllers.
        assertTrue(ad.creativeControllers.isEmpty())
        waitForTrackers(ad, "adimpression", "clicktracking", "adclose")
    }

    @Test
    fun bannerShowsItsCreativeInTheHostView() {
        val banner = VoodooAdsSDKManager.createBannerAd(context, "image") as VABannerAd
        request(banner)
        waitFor { banner.creativeController!!.downloadStatus == DownloadStatus.SUCCESS_DOWNLOAD }
        // The banner view is given a parent before showAd, as it would have in a host layout.
        FrameLayout(context).addView(banner.getBannerView())
        banner.showAd()
        val creative = (banner.getBannerView() as ViewGroup).getChildAt(0)
        assertTrue(creative is ImageCreativeView)
        creative.performClick()
        assertEquals(storeLink, shadowOf(context).nextStartedActivity.dataString)
        assertEquals(listOf("onRequestAdSuccess", "onAdDisplayed", "onAdClicked"), events)
        waitForTrackers(banner, "adimpression", "clicktracking")
    }

    @Test
    fun closeComesAfterTheGuaranteedDurationOrTheVideoEnd() {
        val image = screen(ad("image"))
        // Image ad: at 4.9 s the close button is still hidden, and at 5.0 s it is shown.
        idle(4_900)
        assertFalse(closeShown(image))
        idle(100)
        assertTrue(closeShown(image))
        // The video lasts 3 s, less than its guaranteed 10 s.
        val video = screen(videoAd(ShadowMediaPlayer.MediaInfo(3_000, 0)))
        // The close button appears when the 3 s video ends, at 3.0 s and not at 2.9 s.
        idle(2_900)
        assertFalse(closeShown(video))
        idle(100)
        assertTrue(closeShown(video))
    }

    @Test
    fun closingTheMainSceneShowsTheEndScene() {
        val ad = videoAd(ShadowMediaPlayer.MediaInfo(3_000, 0))
        val activity = screen(ad)
        // Idling 3 s lets the 3 s video finish, so the close button can be clicked.
        idle(3_000)
        close(activity)
        // The first close replaces the main scene with the end scene instead of finishing. The end
        // scene's single creative is a store view whose web view is visible and whose close button
        // is already shown, so the second close finishes the activity.
        assertFalse(activity.isFinishing)
        val store = creatives(activity).single() as StoreCreativeView
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.va__storeWebView).visibility)
        assertTrue(closeShown(activity))
        close(activity)
        assertTrue(activity.isFinishing)
        waitForTrackers(ad, "adtransition", "adclose")
    }

    @Test
    fun aCreativeThatCantShowSendsTheErrorTracker() {
        val ad = ad("video")
        val file = ad.creativeControllers["video"]!!.downloadFile
        // Registering an exception for the file's data source makes ShadowMediaPlayer throw it
        // when the player sets that source, so the video creative can't play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.absolutePath), IOException("unsupported"))
        screen(ad)
        waitForTrackers(ad, "aderror")
        // A creative that fails is also deleted from the cache, in both the video case and the
        // image case.
        assertFalse(file.exists())
        // As on a device, an undecodable file gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val image = ad("image")
        // The downloaded image file is overwritten with text that no image decoder reads.
        val imageFile = image.creativeControllers["image"]!!.downloadFile.apply { writeText("not an image") }
        screen(image)
        waitForTrackers(image, "aderror")
        assertFalse(imageFile.exists())
    }

    @Test
    fun anUnknownAdIdFinishesTheScreen() {
        val intent = FullScreenAdActivity.getIntent(context, "unknown")
        // An id with no matching ad makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(FullScreenAdActivity::class.java, intent).setup().get().isFinishing)
    }

    /** A requested interstitial of the zone, its creatives downloaded. */
    private fun ad(zone: String): VAFullScreenAd {
        val ad = VoodooAdsSDKManager.createFullScreenAd(context, PlacementFormat.INTERSTITIAL, zone) as VAFullScreenAd
        request(ad)
        // All of the ad's creatives must reach SUCCESS_DOWNLOAD before it is returned.
        waitFor { ad.creativeControllers.values.all { it.downloadStatus == DownloadStatus.SUCCESS_DOWNLOAD } }
        return ad
    }

    private fun videoAd(media: ShadowMediaPlayer.MediaInfo) = ad("video").also {
        // ShadowMediaPlayer prepares a source from the media info registered for it. This
        // registers that info under the downloaded file's absolute path, with the duration in
        // milliseconds and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.creativeControllers["video"]!!.downloadFile.absolutePath), media)
    }

    private fun request(ad: VABaseAd) {
        // Counting events before the call lets waitFor stop on the first new callback, whether it
        // is a success or an error name.
        val answers = events.size
        ad.setVoodooAdsCallback(object : VoodooAdsCallBack {
            override fun onRequestAdSuccess() { events += "onRequestAdSuccess" }
            override fun onRequestAdFailed(error: VARequestError) { events += error.name }
            override fun onAdDisplayed() { events += "onAdDisplayed" }
            override fun onAdClicked() { events += "onAdClicked" }
            override fun onAdDismissed() { events += "onAdDismissed" }
        })
        ad.requestAd()
        waitFor { events.size > answers }
    }

    private fun screen(ad: VAFullScreenAd): Activity {
        ad.showAd()
        // nextStartedActivity takes the intent off Robolectric's list of started activities, so
        // each screen call needs its own showAd.
        return Robolectric.buildActivity(FullScreenAdActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
    }

    private fun creatives(activity: Activity) =
        activity.findViewById<ViewGroup>(R.id.va__creativesContainer).let { c -> List(c.childCount) { c.getChildAt(it) } }

    private fun closeShown(activity: Activity) = activity.findViewById<View>(R.id.va__closeButton).visibility == View.VISIBLE

    private fun close(activity: Activity) = activity.findViewById<View>(R.id.va__closeButton).performClick()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits until the network has received the ad's tracker of each event. */
    private fun waitForTrackers(ad: VABaseAd, vararg names: String) = waitFor {
        // The trailing "&" makes the name match a whole query value. The transaction id ties the
        // hit to this ad, so trackers left over from earlier tests don't count.
        names.all { name -> server.trackerGets.any { it.contains("name=$name&") && it.contains(ad.campaign!!.transactionId) } }
    }
}
