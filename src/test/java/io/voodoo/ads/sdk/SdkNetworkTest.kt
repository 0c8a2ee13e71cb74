/*
 * Exercises the SDK's network side against a local ad network server. The server records sync and
 * ad queries, tracker GETs and POSTs and uploaded logs, and it can be set to fail, go inactive or
 * change the log level. freshSdk clears the SDK singletons and the server before each test, and
 * start initializes the SDK and waits for its first sync. request installs a callback and returns
 * its answer, and offline removes the active network for the length of a block. Data written to
 * disk, in va_assets, va_reporters and the PT table, is inspected directly.
 */
package io.voodoo.ads.sdk

import android.content.Context
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import io.voodoo.ads.sdk.data.api.CacheTrackerApiService
import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.data.db.DatabaseFactory
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.RequestType
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.server.AdNetworkServer
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsCallBack
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.service.manager.PrefsManager
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.EncryptUtils
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * SDK start, ad requests, trackers and log reports from the host's calls, against the stand-in ad
 * network.
 */
@RunWith(RobolectricTestRunner::class)
class SdkNetworkTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = AdNetworkServer.start()
    private val sdk = VoodooAdsSDKManager

    @Before
    fun freshSdk() {
        resetSdk()
        server.reset()
    }

    @Test
    fun initializeSyncsSettingsWithTheirFloors() {
        val expired = File(context.getDir("va_assets", Context.MODE_PRIVATE), "old").apply { writeText("x") }
        start()
        // A file put in va_assets before start is removed once the SDK starts.
        waitFor { !expired.exists() }
        assertTrue(server.syncQueries.single().contains("publisher_id=poke-publisher"))
        val settings = sdk.appSettings
        val prefs = PrefsManager.getInstance().settingPrefs
        // The expected values are in milliseconds, apart from the log level. The sync must leave
        // the same values both in appSettings and in the stored setting prefs.
        val expected = listOf(900_000L, 864_000_000L, 5_000L, 43_200_000L, LogLevel.WARNING)
        assertEquals(expected, listOf(settings.recallTimeMillis, settings.assetTTLMillis,
            settings.engineTimeoutMillis, settings.trackerTTLMillis, settings.logLevel))
        assertEquals(expected, listOf(prefs.getRecallTime(), prefs.getAssetTTL(), prefs.getEngineTimeout(),
            prefs.getTrackerTTL(), prefs.getLogLevel()))
    }

    @Test
    fun requestAdGivesCampaignAndCachesItsAsset() {
        start()
        val ad = ad("image")
        assertEquals("success", request(ad))
        val asset = ad.campaign!!.creative.main.assets[0]
        assertEquals(Campaign.Creative.AssetType.IMAGE, asset.type)
        assertTrue(server.requestAdQueries.single().contains("ad_placement=interstitial&zone_id=image"))
        // Cached assets in va_assets are named by the MD5 of their URL.
        val file = File(context.getDir("va_assets", Context.MODE_PRIVATE), EncryptUtils.md5(asset.url))
        waitFor { file.exists() && file.length() > 0 }
        // Bytes 1 to 3 of a PNG file spell "PNG", so this shows the image itself was stored.
        assertEquals("PNG", String(file.readBytes(), 1, 3))
    }

    @Test
    fun requestAdFailures() {
        // The errors follow the SDK's state in turn: before initialize, an unknown zone, a failing
        // engine, no network, and after stopSDK.
        assertEquals(VARequestError.VA_SDK_UNINITIALIZED.name, request(ad("video")))
        start()
        assertEquals(VARequestError.VA_NO_ADS.name, request(ad("nowhere")))
        server.engineDown = true
        assertEquals(VARequestError.VA_REQUEST_ERROR.name, request(ad("video")))
        // The engine failure is also reported to the server as an HTTP_ERROR log.
        waitFor { server.logs.any { it.contains("HTTP_ERROR") } }
        offline {
            assertEquals(VARequestError.VA_REQUEST_ERROR.name, request(ad("video")))
        }
        sdk.stopSDK(context)
        assertEquals(VARequestError.VA_SDK_DISABLED.name, request(ad("video")))
    }

    @Test
    fun inactiveSyncDisablesTheSdk() {
        server.isActive = false
        start()
        waitFor { server.logs.any { it.contains("SDK_DISABLED") } }
        assertEquals(VARequestError.VA_SDK_DISABLED.name, request(ad("video")))
        // A disabled SDK fails the request without querying the ad endpoint.
        assertTrue(server.requestAdQueries.isEmpty())
    }

    @Test
    fun trackersAreQueuedSentAndExpiredOnesDropped() {
        start()
        val ad = ad("video")
        request(ad)
        val db = DatabaseFactory(context).readableDatabase
        offline {
            TrackerManager.getInstance().sendTrackers(context, Campaign.TrackerEvent.AD_CLICK, ad.campaign!!, ad, "Test")
            // With no network, the click trackers are kept in the PT table. Two rows are expected,
            // which the later checks show to be one GET and one POST.
            waitFor { DatabaseUtils.queryNumEntries(db, "PT") == 2L }
        }
        // An expiration of 1 lies long in the past, so this tracker must be dropped with a
        // TRACKER_ERROR log instead of being sent, as the next checks confirm.
        ServiceLocator.instance().trackerRepository.putPendingTracker(PendingTracker(
            url = "https://${AdNetworkServer.TRACKER_HOST}/expired", className = "Test", expiration = 1, requestType = RequestType.GET))
        waitFor { DatabaseUtils.queryNumEntries(db, "PT") == 0L && server.logs.any { it.contains("TRACKER_ERROR") } }
        // Only this test's campaign counts: trackers of earlier tests may still arrive.
        val transaction = ad.campaign!!.transactionId
        assertTrue(server.trackerGets.single { it.contains(transaction) }.contains("name=clicktracking&uuid="))
        assertTrue(server.trackerGets.none { it.endsWith("/expired") })
        // The POST body is signed. With its "signature" field removed, rebuilding the signature
        // over the remaining JSON with the package name as key must give the same value.
        val body = JSONObject(server.trackerPosts.single { it.contains(transaction) })
        val signature = body.remove("signature")
        assertEquals("clicktracking", body.getString("name"))
        assertEquals(EncryptUtils.buildSignature(body.toString(), context.packageName), signature)
        // Without a database, trackers queued together each keep their place in memory.
        val memory = CacheTrackerApiService()
        repeat(3) { memory.putPendingTracker(PendingTracker(url = "t$it", className = "Test", expiration = 1, requestType = RequestType.GET)) }
        // Three trackers with equal expiration and class name all stay, so none of them replaces
        // another.
        assertEquals(3, memory.getPendingTrackers().size)
    }

    @Test
    fun logsBelowTheLevelAreDroppedAndOfflineOnesSavedThenSent() {
        // With the server level at "error", warning logs are dropped before sending.
        server.logLevel = "error"
        start()
        val reporter = LogEventReporter.getInstance()
        val saved = context.getDir("va_reporters", Context.MODE_PRIVATE)
        reporter.sendWarningLog("below the level", LogType.UNKNOWN_ERROR)
        offline {
            reporter.sendErrorLog(Exception("sent later"))
            // Until the whole JSON is written, a read would take the file as unreadable.
            waitFor { saved.listFiles()!!.singleOrNull()?.readText()?.endsWith("}") == true }
        }
        // sendReports uploads the files saved while offline and deletes them, so the directory
        // empties.
        reporter.sendReports()
        waitFor { saved.list()!!.isEmpty() }
        // Only the error log reaches the server; the warning never does.
        assertEquals(listOf(false, true), listOf("below the level", "sent later").map { text -> server.logs.any { it.contains(text) } })
    }

    private fun start() {
        sdk.initialize(context, false, true)
        // Both conditions are needed: the settings are marked as created, and the server has seen
        // the sync query.
        waitFor { sdk.appSettings.appAlreadyCreated && server.syncQueries.isNotEmpty() }
    }

    private fun ad(zone: String) = sdk.createFullScreenAd(context, PlacementFormat.INTERSTITIAL, zone) as VABaseAd

    /** The callback's answer: "success" or the error's name. */
    private fun request(ad: VABaseAd): String {
        var answer: String? = null
        ad.setVoodooAdsCallback(object : VoodooAdsCallBack {
            override fun onRequestAdSuccess() { answer = "success" }
            override fun onRequestAdFailed(error: VARequestError) { answer = error.name }
            override fun onAdDisplayed() {}
            override fun onAdClicked() {}
            override fun onAdDismissed() {}
        })
        ad.requestAd()
        // waitFor runs the main looper, where the callback is delivered.
        waitFor { answer != null }
        return answer!!
    }

    private fun offline(block: () -> Unit) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // A null active network info makes the SDK see no connection. The saved value is put back
        // after the block.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        block()
        shadowOf(connectivity).setActiveNetworkInfo(network)
    }
}
