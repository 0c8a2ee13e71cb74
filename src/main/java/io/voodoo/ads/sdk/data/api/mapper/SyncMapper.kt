/*
 * Turns the sync response into SyncData. Each timing is converted from seconds to milliseconds and
 * then raised to a fixed minimum, so unset or too-small server values fall back to the floor. A
 * missing latest SDK version falls back to DEFAULT_SDK_VERSION, and a missing log level falls back
 * to LogLevel.NONE.
 */
package io.voodoo.ads.sdk.data.api.mapper

import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.data.api.response.SyncResponse
import io.voodoo.ads.sdk.domain.model.SyncData

internal object SyncMapper {

    private const val TEN_MINUTES_IN_MILLIS = 600000L
    private const val TEN_DAYS_IN_MILLIS = 864000000L
    private const val THREE_SECONDS_IN_MILLIS = 3000L
    private const val TWELVE_HOURS_IN_MILLIS = 43200000L
    private const val DEFAULT_SDK_VERSION = "3.2.2"

    fun transform(syncResponseData: SyncResponse.Data): SyncData {
        val isActive = syncResponseData.isActive
        // Example: recallTime 300 s becomes 300000 ms, which is then raised to 600000; a value of
        // 900 s stays at 900000.
        val recallTime = syncResponseData.recallTime.convertToMillisecond().coerceAtLeast(TEN_MINUTES_IN_MILLIS)
        val assetTtl = syncResponseData.assetTTL.convertToMillisecond().coerceAtLeast(TEN_DAYS_IN_MILLIS)
        val engineTimeout = syncResponseData.engineTimeout.convertToMillisecond().coerceAtLeast(THREE_SECONDS_IN_MILLIS)
        val trackerTtl = syncResponseData.trackerTTL.convertToMillisecond().coerceAtLeast(TWELVE_HOURS_IN_MILLIS)
        val latestSdkVersion = syncResponseData.latestSDKVersion ?: DEFAULT_SDK_VERSION
        // Only a null log level is defaulted here; a non-null id is passed to LogLevel.fromId as
        // is.
        val logLevel = syncResponseData.logLevel?.let { LogLevel.fromId(it) } ?: LogLevel.NONE
        return SyncData(
            isActive,
            recallTime,
            assetTtl,
            engineTimeout,
            trackerTtl,
            latestSdkVersion,
            logLevel
        )
    }

    /**
     * Null, zero or negative seconds all map to 0, which the caller's coerceAtLeast then lifts to
     * the floor.
     */
    private fun Long?.convertToMillisecond() : Long =
        if (this != null && this > 0) {
            this * 1000L
        } else {
            0L
        }

}
