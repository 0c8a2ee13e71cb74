package io.voodoo.ads.sdk.data.api.body

import java.io.Serializable

/**
 * id is the text the server sends and SettingPrefs stores. A log passes when its level is at or
 * above the configured one, so NONE lets nothing through.
 */
enum class LogLevel(val id: String, val level: Int) : Serializable {
    WARNING(id = "warning", level = 1),
    ERROR(id = "error", level = 2),
    NONE(id = "none", level = 3);

    companion object {
        /**
         * Exact match; null or any other id gives NONE.
         */
        fun fromId(id: String?): LogLevel = values().firstOrNull { it.id == id } ?: NONE
    }
}
