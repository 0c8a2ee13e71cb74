/*
 * Gathers the identifiers an ad request carries: the Google advertising ID with its
 * limit-ad-tracking flag, a SHA-256 hash of ANDROID_ID plus the current year and month, and a
 * device UUID read from setting preferences. One instance is shared through getInstance, which
 * keeps the context and prefs of the first call and ignores later arguments. getAdvertisingInfo
 * blocks on the Play services lookup, so it belongs on a worker thread.
 */
package io.voodoo.ads.sdk.service.manager

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import androidx.annotation.WorkerThread

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.EncryptUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdvertisingIdManager(
    private val context: Context,
    private val settingPrefs: SettingPrefs
) {

    companion object {
        private const val DATE_FORMAT = "yyMM"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: AdvertisingIdManager? = null

        /**
         * Default arguments are evaluated on every call, so the service locator and PrefsManager
         * are consulted even when the instance already exists.
         */
        fun getInstance(
            context: Context = ServiceLocator.instance().appContext,
            settingPrefs: SettingPrefs = PrefsManager.getInstance().settingPrefs
        ): AdvertisingIdManager {
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = AdvertisingIdManager(context, settingPrefs)
                }
                return INSTANCE!!
            }
        }
    }

    /**
     * Getting the google advertising info into a separate thread
     */
    @WorkerThread
    fun getAdvertisingInfo(): AdvertisingInfo {
        val advertisingIdClientInfo = getAdvertisingIdClientInfo()
        val isLimitAdTrackingEnabled = advertisingIdClientInfo.isLimitAdTrackingEnabled
        val gaid = advertisingIdClientInfo.id
        val openIDFA = getOpenIDFA()
        val deviceUUID = getDeviceUUID()
        return AdvertisingInfo(gaid, openIDFA, deviceUUID, isLimitAdTrackingEnabled)
    }

    /**
     * Getting the google advertising info
     */

    @SuppressLint("HardwareIds")
    private fun getAdvertisingIdClientInfo(): AdvertisingIdClient.Info {

        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            // Any lookup failure yields the default ID with tracking marked limited, so
            // getAdvertisingInfo still receives an Info.
            AdvertisingIdClient.Info(Constants.DEFAULT_ADVERTISING_ID, true)
        }

    }

    @SuppressLint("HardwareIds")
    private fun getOpenIDFA(): String {

        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The yyMM suffix makes the hash change each calendar month while staying stable within
        // it.
        return EncryptUtils.sha256(androidId + SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(Date()))
    }

    /**
     * Getting the Device UUID from the setting preferences
     */

    private fun getDeviceUUID(): String {
        return settingPrefs.getDeviceUUID()
    }
}
