/*
 * Builds and signs the JSON body sent for an ad tracking event. generateBody gathers the event
 * name, campaign and creative fields, device data, advertising data from the SDK's global settings
 * and the ad's zone into one instance. It serializes that instance with Gson, drops the signature
 * key, and signs the remaining JSON with the app bundle id. It then stores the result in signature
 * and serializes the body again, so the signature covers every other field.
 */
package io.voodoo.ads.sdk.data.api.body

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.EncryptUtils
import io.voodoo.ads.sdk.service.utils.getConnectivity
import io.voodoo.ads.sdk.service.utils.locale
import org.json.JSONObject
import java.util.Date

/**
 * Each property maps to its JSON key through SerializedName, and signature is the only var because
 * it is filled in after the first serialization. Nullable properties left null are omitted from
 * the output, since a plain Gson instance skips null fields.
 */
data class TrackerBodyBuilder(
    @SerializedName("name") val name: String,
    @SerializedName("ad_id") val adId: String,
    @SerializedName("ad_placement") val adPlacement: String,
    @SerializedName("advertising_id") val advertisingId: String?,
    @SerializedName("campaign_code") val campaignCode: String,
    @SerializedName("connectivity") val connectivity: String,
    @SerializedName("data_source") val dataSource: String,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("device_uuid") val deviceUuid: String?,
    @SerializedName("limit_ad_tracking") val limitAdTracking: Boolean?,
    @SerializedName("locale") val locale: String,
    @SerializedName("open_idfa") val openIdfa: String?,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("source_id") val sourceId: String,
    @SerializedName("transaction_id") val transactionId: String,
    @SerializedName("zone_id") val zoneId: String?,
    @SerializedName("publisher_id") val publisherId: String?,
    @SerializedName("advertiser_id") val advertiserId: String?,
    @SerializedName("signature") var signature: String,
) {
    /**
     * The Gson serialization is both the wire format and the text that gets signed, so renaming or
     * reordering properties changes the signature input.
     */
    override fun toString(): String = Gson().toJson(this)

    companion object {
        fun generateBody(
            context: Context,
            campaign: Campaign,
            adManager: VABaseAd?,
            trackingType: Campaign.TrackerEvent
        ): String {
            // If this is null, advertisingId, deviceUuid, limitAdTracking and openIdfa are all
            // null and disappear from the JSON.
            val advertisingInfo: AdvertisingInfo? =
                VoodooAdsSDKManager.appSettings.advertisingInfo

            // locale, publisherId and advertiserId fall back to Constants.UNKNOWN_VALUE, so these
            // keys are present even when the source is missing. timestamp is epoch milliseconds as
            // a string, and osVersion is the API level number.
            val body = TrackerBodyBuilder(
                name = trackingType.id,
                adId = campaign.creative.id,
                adPlacement = campaign.placementFormat,
                advertisingId = advertisingInfo?.advertisingId,
                campaignCode = campaign.campaignCode,
                connectivity = context.getConnectivity(),
                dataSource = "YOUR_DATA_SOURCE_ID",
                timestamp = Date().time.toString(),
                deviceModel = Build.MODEL,
                deviceUuid = advertisingInfo?.deviceUuid,
                limitAdTracking = advertisingInfo?.limitAdTracking,
                locale = context.locale()?.toString() ?: Constants.UNKNOWN_VALUE,
                openIdfa = advertisingInfo?.openIDFA,
                osVersion = Build.VERSION.SDK_INT.toString(),
                platform = Constants.ANDROID_PLATFORM,
                sourceId = VoodooAdsSDKManager.appBundleId,
                transactionId = campaign.transactionId,
                zoneId = adManager?.zoneId,
                publisherId = campaign.publisherId ?: Constants.UNKNOWN_VALUE,
                advertiserId = campaign.advertiserId ?: Constants.UNKNOWN_VALUE,
                signature = ""
            )

            // The signature is computed over the serialized body without the signature field
            val jsonWithoutSignature = JSONObject(body.toString()).apply {
                // Dropping the key keeps the temporary signature value out of the signed text.
                remove("signature")
            }.toString()

            body.apply {
                // The bundle id used here is the same value sent as sourceId.
                signature = EncryptUtils.buildSignature(jsonWithoutSignature, VoodooAdsSDKManager.appBundleId)
            }

            // This second serialization now carries the computed signature alongside the signed
            // fields.
            return body.toString()
        }
    }
}
