package io.voodoo.ads.sdk.service.manager

import android.content.Context

/**
 * Stores each cached asset's download time in milliseconds, keyed by its file name.
 */
class CreativeAssetsCachePrefs(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * This function will retrieve the date saved when the asset has been downloaded from the server
     */
    fun getAssetDownloadDate(key: String): Long {
        // Returns 0 when no date was saved for the key.
        return prefs.getLong(key, 0)
    }

    /**
     * This function will delete the date associated to the key
     */
    fun removeAssetDownloadDate(key: String) =
        prefs.edit().remove(key).apply()

    /**
     * This function will save the date associated to the [key]
     */
    fun setAssetDownloadDate(key: String, value: Long) =
        prefs.edit().putLong(key, value).apply()

    companion object {
        private const val PREFS_NAME = "io.voodooads.sdk.assetsCache"
    }
}
