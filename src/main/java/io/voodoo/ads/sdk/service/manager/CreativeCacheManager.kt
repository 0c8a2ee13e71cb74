package io.voodoo.ads.sdk.service.manager

import android.content.Context

import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.AppSettings
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.domain.model.FileDownload
import io.voodoo.ads.sdk.domain.repository.AdRepository
import io.voodoo.ads.sdk.domain.usecase.DownloadAdAssetUC
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.shared.Logger

import java.io.File
import java.util.Date

import okio.buffer
import okio.sink

/**
 * Caches downloaded creative assets as files in a private app directory and tracks their age
 * through the cache prefs.
 */
class CreativeCacheManager(
    private val assetDirectory: File,
    private val appSettings: AppSettings,
    private val cachePrefs: CreativeAssetsCachePrefs,
    adRepository: AdRepository
) {

    private val downloadAdAssetUC = DownloadAdAssetUC(adRepository)

    companion object {
        private const val DIRECTORY_NAME = "va_assets"
        private const val TAG = "CreativeCacheManager"

        @Volatile
        private var INSTANCE: CreativeCacheManager? = null

        fun getInstance(
            context: Context = ServiceLocator.instance().appContext,
        ): CreativeCacheManager {
            synchronized(this) {
                if (INSTANCE == null) {
                    val voodooFilePath = context.getDir(DIRECTORY_NAME, Context.MODE_PRIVATE)
                    INSTANCE = CreativeCacheManager(
                        assetDirectory = voodooFilePath,
                        appSettings = VoodooAdsSDKManager.appSettings,
                        cachePrefs = PrefsManager.getInstance().assetsCachePrefs,
                        adRepository = ServiceLocator.instance().adRepository
                    )
                }
                return INSTANCE!!
            }
        }
    }

    /**
     * This function will return the local file of the asset
     */
    fun getCreativeAssetFile(fileName: String): File {
        // Only builds the path; the file may not exist yet.
        return File(assetDirectory, fileName)
    }

    /**
     *  This function will save the date on which the asset is saved, in the cache preferences
     */
    fun updateCreativeAssetDownloadDate(fileName: String) {
        val currentTime = System.currentTimeMillis()
        cachePrefs.setAssetDownloadDate(fileName, currentTime)
    }

    /**
     *  This method will delete the assets whose cached download date is older than the asset TTL
     */
    fun deleteExpiredAssets() {
        try {
            val currentTime = System.currentTimeMillis()
            // A file with no saved date reads as 0, so it counts as expired as soon as the current
            // time passes the TTL. With a TTL of 86_400_000 ms, a file saved at time t is deleted
            // on the first run after t + 86_400_000.
            assetDirectory.listFiles()?.forEach { file ->
                if (currentTime > appSettings.assetTTLMillis + cachePrefs.getAssetDownloadDate(file.name)
                ) {
                    // the file content is now invalid, delete it
                    deleteAssetFile(file)
                }
            }
        } catch (ex: Exception) {
            // Failures are reported and swallowed, so cleanup never throws to the caller.
            LogEventReporter.getInstance()
                .sendErrorLog(ex, logType = LogType.CLEAR_CACHE)
        }
    }

    /**
     * This method will download a creative asset from the internet to the local cache
     * If needed will delete some assets to free up space required for the downloaded resource
     */
    internal fun downloadCreativeAsset(media: FileDownload): DownloadStatus {
        // Stays ERROR_DOWNLOAD unless the body is written in full; any exception is reported and
        // leaves this status.
        var status: DownloadStatus = DownloadStatus.ERROR_DOWNLOAD
        try {
            Logger.d(TAG, "[VoodooAds] download : start ${media.url}")
            val response = downloadAdAssetUC.execute(media.url)
            if (response is CallResult.Success) {
                val responseBody = response.data
                // The body and the file are closed whether or not the copy completes.
                responseBody?.use {
                    if (freeSpaceIfNeeded(responseBody.contentLength())) {
                        Logger.d(TAG, "[VoodooAds] download : saving file to ${media.file.absolutePath}")
                        media.file.sink().buffer().use { sink ->
                            sink.writeAll(responseBody.source())
                            sink.flush()
                        }
                        status = DownloadStatus.SUCCESS_DOWNLOAD
                    }
                }
            }
        } catch (ex: Exception) {
            // A partly written file would later pass for a cached asset.
            media.file.delete()
            LogEventReporter.getInstance()
                .sendErrorLog(
                    ex,
                    logType = LogType.CACHING_FILES,
                    campaign = media.campaign
                )
        }
        Logger.d(TAG, "[VoodooAds] download file to ${media.file.absolutePath} finish with status $status")
        return status
    }

    /**
     * Tries to free needed space to download the file, if impossible returns false
     */
    private fun freeSpaceIfNeeded(neededSpace: Long): Boolean {

        // if we already have enough space left, ignore
        val freeSpace = assetDirectory.freeSpace
        // A strict comparison, so exactly enough free space still goes through the deletion path.
        if (neededSpace < freeSpace)
            return true

        // we need to verify a theoretically possible freespace,
        // here cache directory total size is more than file size
        if (assetDirectory.totalSpace > neededSpace) {
            // if there is not enough and enough theoretically possible space, simply
            // try to delete files, oldest modification date first
            assetDirectory.listFiles()?.sortedBy { Date(it.lastModified()) }?.forEach {
                // Files are deleted oldest modification first, stopping as soon as enough space is
                // free. If every file is deleted and space is still short, the loop ends and false
                // is returned.
                deleteAssetFile(it)
                // try if it really worked
                if (neededSpace < assetDirectory.freeSpace)
                    return true
            }
        }

        return false
    }

    /**
     * Deletes the file and removes its underlying caching infos
     */
    private fun deleteAssetFile(file: File) {
        // The saved date is removed only when the file was actually deleted, so a file that stays
        // keeps its entry.
        if (file.delete()) {
            cachePrefs.removeAssetDownloadDate(file.name)
        }
    }
}
