package io.voodoo.ads.sdk.service.controller.creative

import android.content.Context

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.DownloadStatus
import io.voodoo.ads.sdk.domain.model.FileDownload
import io.voodoo.ads.sdk.service.interfaces.CreativeEventsListener
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.service.utils.EncryptUtils
import io.voodoo.ads.sdk.service.utils.isConnected
import io.voodoo.ads.sdk.service.utils.safeLet
import io.voodoo.ads.sdk.shared.Logger
import io.voodoo.ads.sdk.ui.views.creative.CreativeView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Abstract class that represents the basic operations to perform on a Creative (download, get view,...)
 * A [CreativeController] won't have its own video, only a url to download it.
 */
abstract class CreativeController(
    private val context: Context,
    val asset: Campaign.Creative.Scene.Asset,
    val campaign: Campaign,
    private val assetsCacheManager: CreativeCacheManager
) {

    companion object {
        const val FILE_SCHEME = "file://"
        private const val TAG = "CreativeController"

        /**
         * Unsupported asset types yield null, and callers then skip that asset.
         */
        fun build(context: Context, asset: Campaign.Creative.Scene.Asset, campaign: Campaign): CreativeController? {
            return when(asset.type) {
                Campaign.Creative.AssetType.VIDEO -> VideoCreativeController(context, asset, campaign)
                Campaign.Creative.AssetType.PLAYABLE -> PlayableCreativeController(context, asset, campaign)
                Campaign.Creative.AssetType.IMAGE -> ImageCreativeController(context, asset, campaign)
                Campaign.Creative.AssetType.WEBVIEW -> WebCreativeController(context, asset, campaign)
                Campaign.Creative.AssetType.STORE -> StoreCreativeController(context, asset, campaign)
                else -> null
            }
        }
    }


    /**
     * Listener notified when the download completes or fails
     */
    var downloadListener: CreativeDownloadListener? = null

    /**
     * Status of our local assets
     */
    var downloadStatus: DownloadStatus = DownloadStatus.NOT_DOWNLOAD_YET

    /**
     * Coroutine job for download
     */
    private var downloadJob: Job? = null

    /**
     * Coroutine scope for download
     */
    private var downloadScope: CoroutineScope? = null

    /**
     * Local asset file
     */
    val downloadFile: File = getAssetFile()

    /**
     * Starts downloading local assets
     */
    open fun download() {
        // Update the creative date to avoid automatic file deletion
        assetsCacheManager.updateCreativeAssetDownloadDate(downloadFile.name)

        // Only the file's presence is checked. A cached file reports success synchronously and
        // skips the network. When offline with no cached file, neither the status nor the listener
        // is touched.
        if (isCreativeDownloaded()) {
            Logger.d(TAG,"[VoodooAds] download : ${this.asset.type} already exists")
            onCreativeDownloadComplete(DownloadStatus.SUCCESS_DOWNLOAD)
        } else if (context.isConnected()) {
            executeDownload()
        }
    }

    private fun executeDownload() {
        Logger.i(TAG,"[VoodooAds] download : Starting to download ${this.asset.type} creative")
        getOrCreateScope().launch {
            var status = assetsCacheManager.downloadCreativeAsset(FileDownload(url = getAssetDownloadUrl(), file = downloadFile, campaign = campaign))

            // Make sure the file really exists, otherwise report a download error
            status = when {
                // The cache manager's status is trusted only if the file is really on disk;
                // otherwise it becomes an error.
                isCreativeDownloaded() -> status
                else -> DownloadStatus.ERROR_DOWNLOAD
            }

            Logger.i(TAG,"[VoodooAds] download : ${asset.type} creative download status = $status")
            // The listener is always called on the main thread. A download cancelled before this
            // point normally never reaches the listener.
            withContext(Dispatchers.Main) {
                onCreativeDownloadComplete(status)
            }
        }
    }

    /**
     * Method that return the view in order to display the Creative.
     * @param context Environment from where the view is called.
     * @param creativeEventsListener Listener used to receive the click/close events from the creative view.
     * @param isModal Does the creative view has to be displayed as a modal or not.
     * @return a [CreativeView]
     */
    abstract fun getView(context: Context, creativeEventsListener: CreativeEventsListener, isModal: Boolean = false): CreativeView

    /**
     * Method that cancel and delete the asset file
     */
    fun cancelAndDeleteAsset(){
        cancel()
        downloadFile.delete()
    }

    /**
     * Method that cancel a creative asset loading
     */
    fun cancel(){
        // Clearing both fields makes the next download build a new scope instead of launching into
        // a cancelled one.
        downloadJob?.cancel()
        downloadJob = null
        downloadScope = null
    }

    private fun onCreativeDownloadComplete(status: DownloadStatus) {
        // The status is stored before listeners run, so they see the final value.
        downloadStatus = status
        if (status == DownloadStatus.SUCCESS_DOWNLOAD) {
            downloadListener?.onCreativeDownloadComplete()
        } else {
            downloadListener?.onCreativeDownloadError()
        }
    }

    fun isCreativeDownloaded(): Boolean {
        return downloadFile.exists()
    }

    /**
     * The name is the MD5 of the URL, so every controller with the same URL shares one cached
     * file.
     */
    protected open fun getAssetFileName(downloadUrl: String) = EncryptUtils.md5(downloadUrl)

    protected open fun getAssetDownloadUrl(): String = asset.url

    /**
     * This runs while the object is being built, so overrides of the two open methods must not
     * rely on subclass state.
     */
    private fun getAssetFile(): File {
        return assetsCacheManager.getCreativeAssetFile(getAssetFileName(getAssetDownloadUrl()))
    }


    /**
     * The existing scope is reused only while both the job and the scope are set. After cancel() a
     * new Job is created, so one cancel() stops every download launched since.
     */
    private fun getOrCreateScope(): CoroutineScope {
        return safeLet(downloadJob, downloadScope) { _, scope -> scope } ?:
            run {
                val job = Job()
                downloadJob = job
                return CoroutineScope(Dispatchers.IO + job).apply { downloadScope = this }
            }
    }

    interface CreativeDownloadListener {
        fun onCreativeDownloadComplete()
        fun onCreativeDownloadError()
    }
}
