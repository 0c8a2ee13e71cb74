/*
 * Checks the SDK's rules with no server. It covers how SyncMapper turns a sync response into
 * settings, how a campaign's guaranteed duration is chosen, how tracker URL placeholders are
 * filled and signed, how consent changes the advertising info, and how NetworkErrorInterceptor and
 * SyncRequest map HTTP answers to CallResult. Responses are written as JSON and parsed with Gson
 * into the SDK's response classes before the mappers run. syncCall answers requests from an OkHttp
 * interceptor, so no request leaves the process.
 */
package io.voodoo.ads.sdk

import android.net.Uri
import com.google.gson.Gson
import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.data.api.mapper.RequestAdMapper
import io.voodoo.ads.sdk.data.api.mapper.SyncMapper
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.request.SyncRequest
import io.voodoo.ads.sdk.data.api.response.RequestAdResponse
import io.voodoo.ads.sdk.data.api.response.SyncResponse
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.data.api.utils.NetworkErrorInterceptor
import io.voodoo.ads.sdk.domain.exception.HTTPException
import io.voodoo.ads.sdk.domain.exception.ParseException
import io.voodoo.ads.sdk.domain.exception.WsException
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.domain.model.AppSettings
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.helper.TrackerHelper
import io.voodoo.ads.sdk.service.manager.SettingPrefs
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.utils.EncryptUtils
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {

    private val sdk = VoodooAdsSDKManager

    @Test
    fun syncMapperRaisesTimesToTheirFloors() {
        val low = sync("""{"isActive":true,"recallTime":0,"assetTTL":-1,"engineTimeout":2,"logLevel":"debug"}""")
        // Low values come out at their floors: recallTime 0 gives 600_000 ms and engineTimeout 2
        // gives 3_000 ms. A negative assetTTL gives 864_000_000 ms and an absent trackerTTL gives
        // 43_200_000 ms. "debug" maps to NONE, and the latest SDK version comes out as "3.2.2"
        // although the response has none.
        assertEquals(listOf(600_000L, 864_000_000L, 3_000L, 43_200_000L, LogLevel.NONE, "3.2.2"),
            listOf(low.recallTimeMillis, low.assetTTLMillis, low.engineTimeoutMillis, low.trackerTTLMillis, low.logLevel, low.latestSDKVersion))
        val high = sync("""{"recallTime":900,"assetTTL":900000,"engineTimeout":4,"trackerTTL":50000,"logLevel":"error"}""")
        // Above the floors, seconds become milliseconds: recallTime 900 gives 900_000, assetTTL
        // 900000 gives 900_000_000, and trackerTTL 50000 gives 50_000_000. An absent isActive
        // reads as false.
        assertEquals(listOf(900_000L, 900_000_000L, 4_000L, 50_000_000L, LogLevel.ERROR, false),
            listOf(high.recallTimeMillis, high.assetTTLMillis, high.engineTimeoutMillis, high.trackerTTLMillis, high.logLevel, high.isActive))
    }

    @Test
    fun guaranteedDurationIsCappedByTheVideo() {
        // The main scene guarantees 15 s. A 10 s video caps it at 10, while a 20 s video or a
        // video with no duration leaves 15. An image keeps 15 whatever its duration, and with no
        // end scene the end's guaranteed duration is 0.
        assertEquals(10, campaign("""{"type":"video","duration":10}""").guaranteedDuration())
        assertEquals(15, campaign("""{"type":"video","duration":20}""").guaranteedDuration())
        assertEquals(15, campaign("""{"type":"video"}""").guaranteedDuration())
        assertEquals(15, campaign("""{"type":"image","duration":10}""").guaranteedDuration())
        assertEquals(0, campaign("""{"type":"image"}""").creative.end.guaranteedDuration)
    }

    @Test
    fun trackerUrlPlaceholdersAreFilledAndSigned() {
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
            EncryptUtils.buildSignature("The quick brown fox jumps over the lazy dog", "key"))
        val context = RuntimeEnvironment.getApplication()
        sdk.appBundleId = "com.sample.app"
        sdk.isGDPRApplicable = false
        // The tracker helper reads the bundle id, the GDPR flag and the advertising info from the
        // SDK manager, so they are set first.
        sdk.appSettings = AppSettings(SettingPrefs(context)).apply { advertisingInfo = AdvertisingInfo("ad-id", "fp", "uuid", false) }
        val url = TrackerHelper.replaceTrackersUrlPlaceHolders(context,
            arrayOf("https://t.example/e?n=[NAME]&tx=[TRANSACTIONID]&u=[UUID]&z=[ZONEID]&keep=x[NAME]&signature=[SIGNATURE]"),
            campaign("""{"type":"image"}"""), Campaign.TrackerEvent.AD_CLICK, "zone-1")!!.single()
        val uri = Uri.parse(url)
        // [UUID] is filled with the advertising id, not the "uuid" field. A placeholder inside a
        // longer value, as in x[NAME], is left as it is.
        assertEquals(listOf("clicktracking", "tx-1", "ad-id", "zone-1", "x[NAME]"), listOf("n", "tx", "u", "z", "keep").map { uri.getQueryParameter(it) })
        val signed = url.substringBeforeLast("&signature=")
        // The signature covers the URL up to "&signature=" and uses the bundle id as its key.
        assertEquals(EncryptUtils.buildSignature(HttpUrl.get(signed), "com.sample.app"), url.substringAfterLast("signature="))
    }

    @Test
    fun advertisingIdIsZeroedWithoutConsent() {
        val info = AdvertisingInfo("ad-id", "fp", "uuid", false)
        val zero = AdvertisingInfo.VOODOO_EMPTY_AD_IFA
        sdk.isGDPRApplicable = true
        sdk.hasUserConsent = false
        // The getters read the consent state on each access. The same object gives zeroed ids and
        // limited tracking without consent, and its own values once consent is given.
        assertEquals(listOf(zero, zero, true), listOf(info.advertisingId, info.openIDFA, info.limitAdTracking))
        sdk.hasUserConsent = true
        assertEquals(listOf("ad-id", "fp", false), listOf(info.advertisingId, info.openIDFA, info.limitAdTracking))
    }

    @Test
    fun requestErrorsAreMapped() {
        // A 503 gives HTTPException, and a 200 carrying an error object gives WsException. A body
        // that isn't JSON gives ParseException, and a null data field is a success holding null.
        assertTrue((syncCall(503, "") as CallResult.Error).exception is HTTPException)
        assertTrue((syncCall(200, """{"error":{"code":"E1","msg":"unknown app"}}""") as CallResult.Error).exception is WsException)
        assertTrue((syncCall(200, "<html>") as CallResult.Error).exception is ParseException)
        assertEquals(CallResult.Success(null), syncCall(200, """{"data":null}"""))
    }

    private fun sync(json: String) = SyncMapper.transform(Gson().fromJson(json, SyncResponse.Data::class.java))

    /** A campaign whose main scene, guaranteed 15 s, has the given asset and no end scene. */
    private fun campaign(asset: String): Campaign {
        val json = """{"campaign":{"bundleId":"b","code":"c"},"placement":{"format":"interstitial"},"transactionId":"tx-1",
            "creative":{"id":"cr","click":{"type":"store","url":"u"},"main":{"guaranteedDuration":15,
            "assets":[${asset.dropLast(1)},"position":0,"url":"https://c.example/a"}]}}}"""
        return RequestAdMapper.transform(Gson().fromJson(json, RequestAdResponse.Data::class.java))
    }

    /** A sync call answered, behind the SDK's error interceptor, with this code and body. */
    private fun syncCall(code: Int, body: String): CallResult<*> {
        // The second interceptor answers without calling proceed, so the error interceptor sees
        // this made-up response as if it came from a server.
        val client = OkHttpClient.Builder().addInterceptor(NetworkErrorInterceptor()).addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(null, body)).build()
        }.build()
        return SyncRequest(UrlSyncParametersBuilder("app", "bundle", "pub", "android", null, "model", 35, "3.2.2"), client).execute()
    }
}
