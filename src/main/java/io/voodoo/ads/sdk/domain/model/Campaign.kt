/*
 * Holds one served ad campaign: its identifiers, a creative with a main scene, an end scene and a
 * click target, and tracking events that map event names to URL lists. Every type is Serializable.
 * getTrackerURLFromName links TrackerEvent ids to the matching tracking entries. Both toString
 * overrides build JSON summaries and log any failure instead of throwing.
 */
package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.shared.Logger
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class Campaign(
    val campaignCode: String,
    val campaignBundleId: String,
    val campaignBid: String?,
    val campaignName: String?,
    val placementFormat: String,
    val publisherId: String?,
    val publisherName: String?,
    val advertiserId: String?,
    val transactionId: String,
    val creative: Creative,
    val trackingEvents: List<TrackingEvent>,
    val country: String?
) : Serializable {

    data class TrackingEvent(
        val event: String,
        val urls: List<String>
    ) : Serializable {
        /**
         * If a put throws, the error is logged and the partly filled object is still serialized,
         * so the caller always gets a string.
         */
        override fun toString(): String {
            val json = JSONObject()
            try {
                json.put("event", event)

                val urlsArray = JSONArray()
                urls.forEach {
                    urlsArray.put(it)
                }

                json.put("urls", urlsArray)
            } catch (e: Exception) {
                Logger.e(TrackingEvent::class.java.simpleName, e)
            }

            return json.toString()
        }
    }

    /**
     * Each id is the string compared, ignoring case, against TrackingEvent.event when looking up
     * tracker URLs.
     */
    enum class TrackerEvent(val id: String) {
        AD_IMPRESSION(id = "adimpression"),
        AD_CLICK(id = "clicktracking"),
        AD_TRANSITION(id = "adtransition"),
        AD_CLOSE(id = "adclose"),
        AD_ERROR(id = "aderror");

        override fun toString(): String = id
    }

    data class Creative(
        val id: String,
        val main: Scene,
        val end: Scene,
        val click: Click
    ) : Serializable {

        data class Scene(
            val sceneType: SceneType,
            val assets: List<Asset>,
            val guaranteedDuration: Int,
        ) : Serializable {
            data class Asset(
                val name: String?,
                val position: Int,
                val type: AssetType,
                val url: String,
                val sceneType: SceneType
            ) : Serializable

            /**
             * Both values are computed once at construction from the assets list.
             */
            val totalAssets: Int = assets.size
            /**
             * True as soon as one asset, in any position, has type STORE.
             */
            val hasStore: Boolean = assets.any { it.type == AssetType.STORE }
        }

        data class Click(
            val type: AssetType?,
            val url: String
        ) : Serializable

        @Suppress("unused")
        enum class AssetType(
            val id: String,
            val type: String
        ) : Serializable {
            VIDEO(id = "video", type = "video"),
            /**
             * WEBVIEW, IMAGE and STORE share the type "static", so type does not identify an
             * entry; fromId matches on id alone.
             */
            WEBVIEW(id = "webview", type = "static"),
            PLAYABLE(id = "playable", type = "playable"),
            IMAGE(id = "image", type = "static"),
            STORE(id = "store", type = "static"),
            UNKNOWN(id = "unknown", type = "unknown");

            companion object {
                /**
                 * Case-sensitive linear scan; an unmatched id such as "gif" yields UNKNOWN rather
                 * than an exception.
                 */
                fun fromId(id: String): AssetType {
                    values().forEach {
                        if (it.id == id) return it
                    }
                    return UNKNOWN
                }
            }
        }

        enum class SceneType : Serializable {
            MAIN, END
        }
    }

    fun getTrackerURLFromName(event: TrackerEvent): Array<String>? {
        // Matching ignores case, so "AdImpression" matches AD_IMPRESSION; the first matching entry
        // wins, and null is returned when none matches.
        return trackingEvents.find { it.event.equals(event.id, true) }?.urls?.toTypedArray()
    }

    /**
     * Gives a short summary with six fields only; assets and tracking URLs are left out.
     */
    override fun toString(): String {
        val data = JSONObject()

        try {
            data.put("campaignCode", campaignCode)
            data.put("transactionId", transactionId)
            data.put("campaignBundleId", campaignBundleId)
            data.put("campaignBid", campaignBid)
            data.put("placementFormat", placementFormat)
            data.put("creativeId", creative.id)
        } catch (e: Exception) {
            Logger.e(Campaign::class.java.simpleName, e)
        }

        return data.toString()
    }

    fun clickUrl(): String = creative.click.url

    fun hasMainAssets(): Boolean = creative.main.assets.isNotEmpty()

    fun hasEndAssets(): Boolean = creative.end.assets.isNotEmpty()

    /**
     * Taken only from the main scene; the end scene's guaranteedDuration is not used here.
     */
    fun guaranteedDuration(): Int = creative.main.guaranteedDuration
}
