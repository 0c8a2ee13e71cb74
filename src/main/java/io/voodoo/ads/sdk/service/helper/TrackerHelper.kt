/*
 * Fills tracker urls for a campaign event by rewriting each query parameter whose whole value is a
 * known bracketed placeholder with campaign, device, app or advertising data, then rebuilding the
 * query. A second pass signs the rebuilt url when a parameter holds the signature placeholder, so
 * signing always happens after every other fill. getOldTrackersPlaceHolders supplies the combined
 * placement code value. An exception while processing any one url makes the whole call return null
 * instead of a partial array.
 */
package io.voodoo.ads.sdk.service.helper

import android.content.Context
import android.net.Uri
import android.os.Build
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.EncryptUtils
import io.voodoo.ads.sdk.service.utils.appName
import io.voodoo.ads.sdk.service.utils.getConnectivity
import io.voodoo.ads.sdk.service.utils.locale
import okhttp3.HttpUrl
import java.util.Date
import java.util.LinkedList

/**
 * Helper to manage SDK's trackers.
 * For each tracker url, the placeholders found in its query are filled, then the
 * updated url is added to the returned array.
 */
internal object TrackerHelper {

    /**
     * Each placeholder is compared with an entire query value, so in "a=[BID]" the value is
     * filled, while "a=x[BID]" passes through unchanged.
     */
    private const val PLACEHOLDER_PUBLISHER_ID = "[PUBLISHER_ID]"
    private const val PLACEHOLDER_ADVERTISER_ID = "[ADVERTISER_ID]"
    private const val PLACEHOLDER_NAME = "[NAME]"
    private const val PLACEHOLDER_UUID = "[UUID]"
    private const val PLACEHOLDER_DEVICE_UUID = "[DEVICEUUID]"
    private const val PLACEHOLDER_CAMPAIGN_CODE = "[CAMPAIGNCODE]"
    private const val PLACEHOLDER_CAMPAIGN_NAME = "[CAMPAIGNNAME]"
    private const val PLACEHOLDER_OPEN_IDFA = "[DEVICEFINGERP]"
    private const val PLACEHOLDER_SIGNATURE = "[SIGNATURE]"
    private const val PLACEHOLDER_DATA_SOURCE = "[DATA_SOURCE]"
    private const val PLACEHOLDER_SOURCE_ID = "[GAMECODE]"
    private const val PLACEHOLDER_AD_ID = "[AD_ID]"
    private const val PLACEHOLDER_APPNAME = "[APPNAME]"
    private const val PLACEHOLDER_PLACEMENT_NAME = "[PLACEMENTNAME]"
    private const val PLACEHOLDER_DEVICE_MODEL = "[DEVICEMODEL]"
    private const val PLACEHOLDER_ASSET_NAME = "[ASSETNAME]"
    private const val PLACEHOLDER_ASSET_TYPE = "[ASSETTYPE]"
    private const val PLACEHOLDER_PLATFORM = "[PLATFORM]"
    private const val PLACEHOLDER_OS_VERSION = "[DEVICEVERSION]"
    private const val PLACEHOLDER_BID = "[BID]"
    private const val PLACEHOLDER_CONNECTIVITY = "[CONNECTIVITY]"
    private const val PLACEHOLDER_LOCALE = "[USERLOCALE]"
    private const val PLACEHOLDER_COUNTRY = "[COUNTRY]"
    private const val PLACEHOLDER_DATE = "[TIMESTAMP]"
    private const val PLACEHOLDER_ZONE_ID = "[ZONEID]"
    private const val PLACEHOLDER_LIMIT_AD_TRACKING = "[LIMIT_AD_TRACKING]"
    private const val PLACEHOLDER_TRANSACTION_ID = "[TRANSACTIONID]"
    private const val PLACEHOLDER_PLACEMENT_CODE = "[PLACEMENTCODE]"

    /**
     * Returns one rewritten url per input url, in input order; an empty input array gives an empty
     * result.
     */
    fun replaceTrackersUrlPlaceHolders(
        context: Context,
        urls: Array<String>,
        campaign: Campaign,
        trackingType: Campaign.TrackerEvent,
        zoneId: String?
    ): Array<String>? {
        return try {
            val updatedTrackers = LinkedList<String>()
            // Read once per call and may be null. In that case the fields drawn from it become
            // null, or the unknown value for limit ad tracking.
            val advertisingInfo = VoodooAdsSDKManager.appSettings.advertisingInfo
            for (url in urls) {
                val ad = campaign.creative.main

                val uri = Uri.parse(url)

                // The names form a set, so a parameter repeated in the url, such as "e=a&e=b", is
                // emitted once with its first value "a".
                val queryParameterNames: Set<String> = uri.queryParameterNames
                // The query is cleared and rebuilt from the original names, so only parameters
                // re-appended below survive.
                val enhancedUriBuilder: Uri.Builder = uri.buildUpon().clearQuery()

                for (api: String in queryParameterNames) {

                    // A name whose lookup yields null is skipped and is therefore dropped from the
                    // rebuilt url.
                    var apiVal: String? = uri.getQueryParameter(api) ?: continue
                    // Values that match no branch, including the signature placeholder, keep their
                    // original text when appended.
                    when (apiVal) {
                        PLACEHOLDER_ASSET_NAME -> {
                            apiVal = ad.assets.firstOrNull()?.name
                        }
                        PLACEHOLDER_ASSET_TYPE -> apiVal = ad.assets.firstOrNull()?.type?.type

                        PLACEHOLDER_AD_ID -> apiVal = campaign.creative.id

                        PLACEHOLDER_APPNAME -> apiVal = context.appName()

                        PLACEHOLDER_ADVERTISER_ID -> apiVal = campaign.advertiserId

                        PLACEHOLDER_BID -> apiVal = campaign.campaignBid

                        PLACEHOLDER_CAMPAIGN_CODE -> apiVal = campaign.campaignCode

                        PLACEHOLDER_CAMPAIGN_NAME -> apiVal = campaign.campaignName

                        PLACEHOLDER_CONNECTIVITY -> apiVal = context.getConnectivity()

                        PLACEHOLDER_COUNTRY -> apiVal = campaign.country

                        PLACEHOLDER_LOCALE -> apiVal = context.locale()?.toString() ?: Constants.UNKNOWN_VALUE

                        // A fixed literal, identical for every tracker and campaign.
                        PLACEHOLDER_DATA_SOURCE -> apiVal = "00000000-0000-0000-0000-000000000000"

                        PLACEHOLDER_SOURCE_ID -> apiVal = VoodooAdsSDKManager.appBundleId

                        // Milliseconds since the epoch as decimal text. It is taken separately for
                        // each parameter, so two timestamp parameters in one url can differ.
                        PLACEHOLDER_DATE -> apiVal = Date().time.toString()

                        PLACEHOLDER_DEVICE_MODEL -> apiVal = Build.MODEL

                        PLACEHOLDER_DEVICE_UUID -> apiVal = advertisingInfo?.deviceUuid

                        PLACEHOLDER_LIMIT_AD_TRACKING -> apiVal = advertisingInfo?.limitAdTracking?.toString() ?: Constants.UNKNOWN_VALUE

                        PLACEHOLDER_NAME -> apiVal = trackingType.id

                        // The integer API level as text, for example "30".
                        PLACEHOLDER_OS_VERSION -> apiVal = Build.VERSION.SDK_INT.toString()

                        PLACEHOLDER_OPEN_IDFA -> apiVal = advertisingInfo?.openIDFA

                        PLACEHOLDER_PLATFORM -> apiVal = Constants.ANDROID_PLATFORM

                        PLACEHOLDER_PLACEMENT_NAME -> apiVal = campaign.placementFormat

                        // Replaced with the pipe-joined value built by getOldTrackersPlaceHolders.
                        PLACEHOLDER_PLACEMENT_CODE -> apiVal = getOldTrackersPlaceHolders(campaign)

                        PLACEHOLDER_PUBLISHER_ID -> apiVal = campaign.publisherId

                        PLACEHOLDER_UUID -> apiVal = advertisingInfo?.advertisingId

                        PLACEHOLDER_TRANSACTION_ID -> apiVal = campaign.transactionId

                        PLACEHOLDER_ZONE_ID -> apiVal = zoneId
                    }

                    enhancedUriBuilder.appendQueryParameter(api, apiVal)
                }

                // The signature is computed over the url once all other placeholders are filled
                for (api: String in queryParameterNames) {
                    val apiVal: String? = uri.getQueryParameter(api)
                    if (apiVal != null && apiVal == PLACEHOLDER_SIGNATURE) {
                        // The signature input is the url with all other parameters already filled,
                        // and its result is appended under the same name as a further parameter.
                        // HttpUrl.get throws on an unparsable url, which the outer catch turns
                        // into a null result.
                        val httpUrl = HttpUrl.get(enhancedUriBuilder.toString())

                        enhancedUriBuilder.appendQueryParameter(
                            api,
                            EncryptUtils.buildSignature(httpUrl, VoodooAdsSDKManager.appBundleId)
                        )
                        // Only the first parameter carrying the signature placeholder is signed.
                        break
                    }
                }


                updatedTrackers.add(enhancedUriBuilder.toString())
            }
            updatedTrackers.toTypedArray()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Joins five fields with "|": placement format, the Android platform constant, publisher id,
     * campaign bundle id and advertiser id. Null publisher or advertiser ids become the unknown
     * value. For example, a null advertiser id makes the string end with the bundle id, a "|" and
     * then the unknown value.
     */
    fun getOldTrackersPlaceHolders(campaign: Campaign): String {
        val finalHeader = StringBuilder()

        finalHeader.append(campaign.placementFormat).append("|")
        finalHeader.append(Constants.ANDROID_PLATFORM).append("|")
        finalHeader.append(campaign.publisherId ?: Constants.UNKNOWN_VALUE).append("|")
        finalHeader.append(campaign.campaignBundleId).append("|")
        finalHeader.append(campaign.advertiserId ?: Constants.UNKNOWN_VALUE)

        return finalHeader.toString()
    }


    private fun String.replaceIfNotNullOrEmpty(key: String, value: String?): String {
        if (value.isNullOrEmpty()) return this
        return replace(key.toRegex(RegexOption.LITERAL), value)
    }
}
