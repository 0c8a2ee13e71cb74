/*
 * Gson model of the sync reply, reusing the base envelope with a Data payload of an activation
 * flag, a version string, timing values and a log level.
 */
package io.voodoo.ads.sdk.data.api.response

import com.google.gson.annotations.SerializedName

class SyncResponse : BaseWSResponse<SyncResponse.Data>() {
    /**
     * Only isActive is declared non-nullable; the other fields are nullable, so a missing key maps
     * to null.
     */
    data class Data(
        @SerializedName("isActive")
        val isActive: Boolean,
        @SerializedName("latestSDKVersion")
        val latestSDKVersion: String?,
        @SerializedName("recallTime")
        val recallTime: Long?,
        @SerializedName("assetTTL")
        val assetTTL: Long?,
        @SerializedName("trackerTTL")
        val trackerTTL: Long?,
        @SerializedName("engineTimeout")
        val engineTimeout: Long?,
        @SerializedName("logLevel")
        val logLevel: String?
    )
}
