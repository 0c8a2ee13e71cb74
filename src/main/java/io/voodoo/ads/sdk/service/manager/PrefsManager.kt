/*
 * Provides one shared holder of the settings and creative asset cache preference stores, created
 * on first use.
 */
package io.voodoo.ads.sdk.service.manager

import android.content.Context
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator

class PrefsManager(
        context: Context
) {
    val settingPrefs = SettingPrefs(context)
    val assetsCachePrefs = CreativeAssetsCachePrefs(context)

    companion object {

        @Volatile
        private var instance: PrefsManager? = null

        // The lock makes concurrent first calls build a single instance; later context arguments
        // are ignored.
        fun getInstance(context: Context = ServiceLocator.instance().appContext): PrefsManager {
            synchronized(this) {
                if (instance == null) {
                    instance = PrefsManager(context)
                }
                return instance!!
            }
        }
    }
}
