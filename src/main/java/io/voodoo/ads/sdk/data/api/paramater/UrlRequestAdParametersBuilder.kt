/*
 * Holds the device, app, placement and consent values for an ad request and serializes them as
 * query parameters on a base URL. buildWithBase appends the parameters in a fixed order. zone_id
 * is sent only when it is present, and a missing locale is sent as Constants.UNKNOWN_VALUE.
 * Booleans and the OS version are sent as their string forms, such as "true" or "33". Uri.Builder
 * does the encoding, so raw values can be passed without escaping.
 */
package io.voodoo.ads.sdk.data.api.paramater

import android.net.Uri
import io.voodoo.ads.sdk.service.utils.Constants
import java.util.Locale

data class UrlRequestAdParametersBuilder (
    val sourceId: String,
    val adPlacement: String,
    val zoneId: String?,
    val platform: String,
    val locale: Locale?,
    val connectivity: String,
    val deviceModel: String,
    val osVersion: Int,
    val sdkVersion: String,
    val orientation: String,
    val deviceType: String,
    val advertisingId: String,
    val openIDFA: String,
    val deviceUuid: String,
    val isLimitAdTracking: Boolean,
    val gdprApplicable: Boolean,
    val consent: Boolean
) {
    /**
     * Parameters are appended after any query already in baseUrl, and appendQueryParameter
     * percent-encodes both keys and values.
     */
    fun buildWithBase(baseUrl: String): String {
        var uriBuilder =
            Uri.parse(baseUrl).buildUpon()
        uriBuilder = uriBuilder.appendQueryParameter("source_id", sourceId)
        uriBuilder = uriBuilder.appendQueryParameter("ad_placement", adPlacement)
        // When zoneId is null the key is left out entirely, not sent as an empty value.
        if (zoneId != null) {
            uriBuilder = uriBuilder.appendQueryParameter("zone_id", zoneId)
        }
        uriBuilder = uriBuilder.appendQueryParameter("platform", platform)
        // Locale.toString gives the language_COUNTRY form such as en_US.
        uriBuilder =
            uriBuilder.appendQueryParameter("locale", locale?.toString() ?: Constants.UNKNOWN_VALUE)
        uriBuilder = uriBuilder.appendQueryParameter("connectivity", connectivity)
        uriBuilder =
            uriBuilder.appendQueryParameter("os_version", osVersion.toString())
        uriBuilder = uriBuilder.appendQueryParameter("sdk_version", sdkVersion)
        uriBuilder = uriBuilder.appendQueryParameter("device_model", deviceModel)
        uriBuilder = uriBuilder.appendQueryParameter("advertising_id", advertisingId)
        uriBuilder = uriBuilder.appendQueryParameter("open_idfa", openIDFA)
        uriBuilder = uriBuilder.appendQueryParameter("device_uuid", deviceUuid)
        uriBuilder = uriBuilder.appendQueryParameter(
            "limit_ad_tracking",
            isLimitAdTracking.toString(),
        )
        // The gdpr_applicable and consent flags are sent independently; this builder does not drop
        // consent when GDPR does not apply.
        uriBuilder = uriBuilder.appendQueryParameter("gdpr_applicable", gdprApplicable.toString())
        uriBuilder = uriBuilder.appendQueryParameter(
            "consent",
            consent.toString(),
        )
        uriBuilder = uriBuilder.appendQueryParameter("orientation", orientation)
        uriBuilder = uriBuilder.appendQueryParameter("device_type", deviceType)

        // build() assembles the encoded URI, and toString turns it into the final request URL.
        return uriBuilder.build().toString()
    }
}
