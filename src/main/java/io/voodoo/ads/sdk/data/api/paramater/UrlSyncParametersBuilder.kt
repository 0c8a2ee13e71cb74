package io.voodoo.ads.sdk.data.api.paramater

import android.net.Uri
import io.voodoo.ads.sdk.service.utils.Constants
import java.util.Locale

/**
 * Holds the query values for one sync call; buildWithBase turns them into a URL.
 */
data class UrlSyncParametersBuilder (
    val appName: String,
    val bundleId: String,
    val publisherId: String,
    val platform: String,
    val locale: Locale?,
    val deviceModel: String,
    val osVersion: Int,
    val sdkVersion: String
) {
    /**
     * Parameters are appended in this fixed order after any query already in baseUrl, and
     * appendQueryParameter encodes each value.
     */
    fun buildWithBase(baseUrl: String): String =
        Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("app_name", appName)
            .appendQueryParameter("source_id", bundleId)
            .appendQueryParameter("publisher_id", publisherId)
            .appendQueryParameter("platform", platform)
            // A null locale is sent as the literal unknown, as in the ad request.
            .appendQueryParameter("locale", locale?.toString() ?: Constants.UNKNOWN_VALUE)
            .appendQueryParameter("device_model", deviceModel)
            .appendQueryParameter("os_version", osVersion.toString())
            .appendQueryParameter("sdk_version", sdkVersion)
            .build().toString()
}
