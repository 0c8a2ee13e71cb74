package io.voodoo.ads.sdk.server

import com.google.gson.GsonBuilder
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

/**
 * Stand-in for the ad network's servers (the sync and request-ad engine, the tracker collector,
 * the log endpoint and the creative host under *.sample-network.example). One local HTTPS tunnel
 * proxy answers them all: start() points this JVM's https proxy and trust store at it, so the
 * SDK's https URLs reach it unchanged. It answers sync with its settings, request-ad with a
 * campaign built from the query, serves placeholder creatives, and records what it receives.
 */
class AdNetworkServer private constructor() {

    // Sync settings, in seconds where a time; a caller may change them.
    var isActive = true
    var latestSDKVersion = "3.2.2"
    var recallTime = 900L
    var assetTTL = 60L
    var trackerTTL = 0L
    var engineTimeout = 5L
    var logLevel = "warning"

    /** While true, sync and request-ad answer 503, as in an outage. */
    var engineDown = false

    val syncQueries = CopyOnWriteArrayList<String>()
    val requestAdQueries = CopyOnWriteArrayList<String>()
    val trackerGets = CopyOnWriteArrayList<String>()
    val trackerPosts = CopyOnWriteArrayList<String>()
    val logs = CopyOnWriteArrayList<String>()

    private val gson = GsonBuilder().serializeNulls().create()
    private val server = MockWebServer()

    /**
     * Back to the first settings, with nothing recorded.
     */
    fun reset() {
        isActive = true; latestSDKVersion = "3.2.2"; recallTime = 900L; assetTTL = 60L
        trackerTTL = 0L; engineTimeout = 5L; logLevel = "warning"; engineDown = false
        listOf(syncQueries, requestAdQueries, trackerGets, trackerPosts, logs).forEach { it.clear() }
    }

    private fun dispatch(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host").orEmpty().substringBefore(':')
        val url = request.requestUrl
        return when {
            request.method == "CONNECT" -> MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            host == ENGINE_HOST && engineDown -> MockResponse().setResponseCode(503)
            host == ENGINE_HOST && url.encodedPath() == "/v1/sync" -> {
                syncQueries += url.query()
                json(mapOf("isActive" to isActive, "latestSDKVersion" to latestSDKVersion, "recallTime" to recallTime,
                    "assetTTL" to assetTTL, "trackerTTL" to trackerTTL, "engineTimeout" to engineTimeout, "logLevel" to logLevel))
            }
            host == ENGINE_HOST && url.encodedPath() == "/v1/request-ad" -> {
                requestAdQueries += url.query()
                json(campaign(url))
            }
            host == TRACKER_HOST && request.method == "POST" -> MockResponse().also { trackerPosts += request.body.readUtf8() }
            host == TRACKER_HOST -> MockResponse().also { trackerGets += "https://$host${request.path}" }
            host == LOG_HOST -> MockResponse().also { logs += request.body.readUtf8() }
            host == CREATIVE_HOST && url.pathSegments().last() in CREATIVES.values -> creative(url.pathSegments().last())
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun json(data: Any?) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(mapOf("data" to data)))

    /**
     * The zone picks the main creative; a zone not served gets no campaign. A store page follows
     * a video or playable as the end scene, and sits beside an image or web page.
     */
    private fun campaign(url: HttpUrl): Map<String, Any?>? {
        val type = ZONES[url.queryParameter("zone_id") ?: "video"] ?: return null
        val main = mutableListOf(asset(type, 0))
        val storeBeside = type == "image" || type == "webview"
        if (storeBeside) main += asset("store", 1)
        val events = listOf("adimpression", "clicktracking", "adtransition", "adclose", "aderror").map {
            mapOf("event" to it, "urls" to listOf("https://$TRACKER_HOST/event?name=[NAME]&uuid=[UUID]" +
                "&ts=[TIMESTAMP]&tx=[TRANSACTIONID]&zone=[ZONEID]&signature=[SIGNATURE]"))
        }
        return mapOf(
            "campaign" to mapOf("bundleId" to "com.sample.game", "code" to "cmp-$type", "name" to "Sample $type"),
            "bid" to "1.5",
            "creative" to mapOf(
                "id" to "cr-$type",
                "main" to mapOf("assets" to main, "guaranteedDuration" to if (type == "video") 15 else 5),
                "click" to mapOf("type" to "store", "url" to "https://play.google.com/store/apps/details?id=com.sample.game"),
                "end" to if (storeBeside) null else mapOf("assets" to listOf(asset("store", 0)), "guaranteedDuration" to 0)
            ),
            "placement" to mapOf("format" to url.queryParameter("ad_placement")),
            "publisher" to mapOf("id" to "pub-1", "name" to "Sample publisher"),
            "advertiser" to mapOf("id" to "adv-1"),
            "trackingEvents" to events,
            "transactionId" to UUID.randomUUID().toString(),
            "countryCode" to "US"
        )
    }

    // The video says it lasts 10 s, shorter than its scene's guaranteed 15 s.
    private fun asset(type: String, position: Int) = mapOf("name" to "$type-asset", "position" to position, "type" to type,
        "url" to "https://$CREATIVE_HOST/creatives/${CREATIVES[type]}", "duration" to if (type == "video") 10 else null)

    private fun creative(name: String): MockResponse {
        val bytes = when (name.substringAfter('.')) {
            "png" -> png()
            // Just an MP4 file-type box: enough to be a file of the right kind.
            "mp4" -> byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray()
            else -> HTML.getValue(name).toByteArray()
        }
        val contentType = mapOf("png" to "image/png", "mp4" to "video/mp4").getOrDefault(name.substringAfter('.'), "text/html")
        return MockResponse().setHeader("Content-Type", contentType).setBody(Buffer().write(bytes))
    }

    // One solid disc.
    private fun png(): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { color = Color(0x2E, 0x86, 0xDE); fillOval(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun start() {
        val ca = HeldCertificate.Builder().certificateAuthority(0).build()
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("*.$DOMAIN").signedBy(ca).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.setProtocols(listOf(Protocol.HTTP_1_1))
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = this@AdNetworkServer.dispatch(request)

            // The tunnel turns to TLS after the CONNECT that this policy is read for.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        })
        server.start()
        val trustStore = File.createTempFile("sample-network-ca", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("ca", ca.certificate())
            trustStore.outputStream().use { store(it, PASSWORD.toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port.toString())
    }

    companion object {
        const val DOMAIN = "sample-network.example"
        const val ENGINE_HOST = "addelivery-engine-api.$DOMAIN"
        const val TRACKER_HOST = "data-collector.$DOMAIN"
        const val LOG_HOST = "front-logs.$DOMAIN"
        const val CREATIVE_HOST = "creatives.$DOMAIN"
        private const val PASSWORD = "stand-in"

        /** Zone id to main creative type; other zones get no campaign. */
        val ZONES = mapOf("video" to "video", "image" to "image", "playable" to "playable", "web" to "webview")
        private val CREATIVES = mapOf("video" to "video.mp4", "image" to "image.png", "playable" to "playable.html",
            "webview" to "web.html", "store" to "store.html")
        private val HTML = mapOf(
            "playable.html" to "<html><body><h1>Tap to play</h1><button onclick=\"VAPlayableAds.voodooAdsExit()\">Install</button></body></html>",
            "web.html" to "<html><body><h1>Sample game</h1></body></html>",
            "store.html" to "<html><body><h1>Sample game</h1><button onclick=\"VoodooAds.onOpenStoreClicked()\">Get</button></body></html>"
        )

        private var instance: AdNetworkServer? = null

        /**
         * Starts the server once; later calls return the same one. The JVM keeps its first trust
         * store for TLS, so one certificate authority and one server serve every run in it.
         */
        @JvmStatic
        @Synchronized
        fun start(): AdNetworkServer = instance ?: AdNetworkServer().also { it.start(); instance = it }
    }
}
