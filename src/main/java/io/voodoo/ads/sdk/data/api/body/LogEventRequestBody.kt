/*
 * Holds one log event as a Gson payload whose JSON keys come from the @SerializedName annotations
 * rather than from the property names, so renaming a Kotlin property leaves the wire format
 * unchanged.
 */
package io.voodoo.ads.sdk.data.api.body

import com.google.gson.annotations.SerializedName

/**
 * Some keys differ from the property names: platform is written as "source", which is separate
 * from sourceId written as "source_id". Only description, stacktrace, body and uuid may be null.
 */
data class LogEventRequestBody(
    // Data
    @SerializedName("level") val level: String,
    @SerializedName("source") val platform: String,
    @SerializedName("type") val type: String,

    @SerializedName("timestamp") val timestamp: Long,

    // Details
    @SerializedName("description") val description: String?,
    @SerializedName("stacktrace") val stacktrace: String?,

    // Metadata
    @SerializedName("app_name") val appName: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("source_id") val sourceId: String,
    @SerializedName("sdk_version") val sdkVersion: String,

    @SerializedName("body") val body: String?,

    @SerializedName("uuid") val uuid: String?,

    // Device
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("local") val local: String,

    @SerializedName("connectivity") val connectivity: String,

    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("device_orientation") val deviceOrientation: String,
)
