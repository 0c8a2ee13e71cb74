/*
 * Keeps the SDK's settings in memory. Most fields are loaded from SettingPrefs at construction,
 * and update copies a sync response over them and passes that response to saveSetting. isActive
 * and advertisingInfo are not loaded from the prefs and start as true and null.
 */
package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.data.api.body.LogLevel
import io.voodoo.ads.sdk.service.manager.PrefsManager
import io.voodoo.ads.sdk.service.manager.SettingPrefs
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager

/**
 * With no argument, settingPrefs comes from PrefsManager.getInstance() each time an instance is
 * created.
 */
class AppSettings(
    private val settingPrefs: SettingPrefs = PrefsManager.getInstance().settingPrefs
) {
    /**
     * @return boolean indicate if current sdk version is latest.
     */
    fun isLatestSDKVersion(): Boolean = latestSDKVersion == VoodooAdsSDKManager.sdkVersion

    var isActive: Boolean = true
    var recallTimeMillis: Long = settingPrefs.getRecallTime()
    var assetTTLMillis: Long = settingPrefs.getAssetTTL()
    var engineTimeoutMillis: Long = settingPrefs.getEngineTimeout()
    var trackerTTLMillis: Long = settingPrefs.getTrackerTTL()

    var advertisingInfo: AdvertisingInfo? = null

    /**
     * Starts equal to the running sdkVersion, so isLatestSDKVersion reports true until a sync
     * supplies a different version.
     */
    var latestSDKVersion: String = VoodooAdsSDKManager.sdkVersion
    var logLevel: LogLevel = settingPrefs.getLogLevel()

    var appAlreadyCreated: Boolean = settingPrefs.getAppIsCreated()

    fun update(response: SyncData) {
        this.isActive = response.isActive
        this.recallTimeMillis = response.recallTimeMillis
        this.assetTTLMillis = response.assetTTLMillis
        this.trackerTTLMillis = response.trackerTTLMillis
        this.engineTimeoutMillis = response.engineTimeoutMillis
        this.latestSDKVersion = response.latestSDKVersion
        this.logLevel = response.logLevel
        // Set to true after any sync, whatever the response contains.
        this.appAlreadyCreated = true
        this.settingPrefs.saveSetting(response)
    }
}
