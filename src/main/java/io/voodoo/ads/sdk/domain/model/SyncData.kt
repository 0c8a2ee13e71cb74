/*
 * Holds sync settings: an active flag, several millisecond durations, the latest SDK version and a
 * log level.
 */
package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.data.api.body.LogLevel
import java.io.Serializable

/**
 * Implements Serializable, so every field type must also be serializable.
 */
data class SyncData(
    val isActive: Boolean,
    val recallTimeMillis: Long,
    val assetTTLMillis: Long,
    val engineTimeoutMillis: Long,
    val trackerTTLMillis: Long,
    val latestSDKVersion: String,
    val logLevel: LogLevel,
) : Serializable
