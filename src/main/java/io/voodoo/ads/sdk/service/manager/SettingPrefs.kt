/*
 * Stores the settings received from a sync in a private SharedPreferences file and reads them
 * back. Each getter falls back to a default from Constants until saveSetting has run. The file
 * also keeps a device UUID that is generated once, and a flag recording that settings have been
 * saved at least once.
 */
package io.voodoo.ads.sdk.service.manager

import android.content.Context
import android.content.SharedPreferences
import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.service.utils.Constants
import java.util.UUID

class SettingPrefs(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
    )

    /**
     * Writes all synced values in one edit, and sets the app-created flag with them. apply updates
     * the in-memory preferences at once and writes them to disk asynchronously.
     */
    fun saveSetting(syncData: SyncData) {
        prefs.edit()
                .putBoolean(PREFS_APP_CREATED, true)
                .putLong(PREFS_RECALL_TIME, syncData.recallTimeMillis)
                .putLong(PREFS_ASSET_TTL, syncData.assetTTLMillis)
                .putLong(PREFS_ENGINE_TIMEOUT, syncData.engineTimeoutMillis)
                .putLong(PREFS_TRACKER_TTL, syncData.trackerTTLMillis)
                .putString(PREFS_LOG_LEVEL, syncData.logLevel.id)
                .apply()
    }

    fun getRecallTime(): Long {
        return prefs.getLong(PREFS_RECALL_TIME, Constants.SYNC_DEFAULT_RECALL_TIME)
    }

    fun getAssetTTL(): Long {
        return prefs.getLong(PREFS_ASSET_TTL, Constants.ASSET_DEFAULT_TTL)
    }

    fun getEngineTimeout(): Long {
        return prefs.getLong(PREFS_ENGINE_TIMEOUT, Constants.ENGINE_DEFAULT_TIMEOUT)
    }

    fun getTrackerTTL(): Long {
        return prefs.getLong(PREFS_TRACKER_TTL, Constants.TRACKER_DEFAULT_TTL)
    }

    /**
     * The level is stored by its id and rebuilt through LogLevel.fromId, with the default id used
     * before the first save.
     */
    fun getLogLevel(): LogLevel {
        val id = prefs.getString(PREFS_LOG_LEVEL, Constants.LOG_DEFAULT_LEVEL)
        return LogLevel.fromId(id)
    }

    /**
     * On the first call a random UUID is generated and persisted, and later calls return that same
     * value.
     */
    fun getDeviceUUID(): String {
        var uuid = prefs.getString(PREFS_DEVICE_UUID, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            prefs.edit()
                    .putString(PREFS_DEVICE_UUID, uuid)
                    .apply()
        }
        return uuid
    }

    /**
     * Becomes true only after saveSetting has stored a sync result.
     */
    fun getAppIsCreated(): Boolean {
        return prefs.getBoolean(PREFS_APP_CREATED, false)
    }

    companion object {
        private const val PREFS_NAME = "io.voodooads.sdk."+"setting"
        private const val PREFS_RECALL_TIME = PREFS_NAME + ".recallTime"
        private const val PREFS_ASSET_TTL = PREFS_NAME + ".assetTTL"
        private const val PREFS_ENGINE_TIMEOUT = PREFS_NAME + ".engineTimeout"
        private const val PREFS_TRACKER_TTL = PREFS_NAME + ".trackerTTLMillis"
        private const val PREFS_LOG_LEVEL = PREFS_NAME + ".logLevel"
        private const val PREFS_DEVICE_UUID = "io.voodooads.sdk.."+"setting.deviceUuid"
        private const val PREFS_APP_CREATED = PREFS_NAME + ".appCreated"
    }
}
