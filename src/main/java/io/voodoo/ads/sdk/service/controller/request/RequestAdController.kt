/*
 * Runs one ad request off the main thread and reports the outcome to the supplied callback on the
 * main thread. If the device is online, it first makes sure the app has synced with the backend,
 * then requests a campaign for the given placement format and zone. A failed sync skips the ad
 * request and is reported as an error, and an offline device fails at once with a
 * NoConnectionException. Sync data and advertising info are written into the shared app settings,
 * and sync is skipped once appAlreadyCreated is set there.
 */
package io.voodoo.ads.sdk.service.controller.request

import android.content.Context

import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.exception.NoConnectionException
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.domain.model.AppSettings
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.domain.model.VARequestError
import io.voodoo.ads.sdk.domain.usecase.RequestAdUC
import io.voodoo.ads.sdk.domain.usecase.SyncRequestUC
import io.voodoo.ads.sdk.service.helper.RequestParametersHelper
import io.voodoo.ads.sdk.service.interfaces.RequestAdCallback
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.manager.AdvertisingIdManager
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.isConnected
import io.voodoo.ads.sdk.shared.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RequestAdController(private val placementFormat: PlacementFormat,
                          private val zoneId: String?,
                          private val requestAdCallback: RequestAdCallback,
                          val context: Context = ServiceLocator.instance().appContext,
                          private val advertisingIdManager: AdvertisingIdManager = AdvertisingIdManager.getInstance(),
                          private val syncUC : SyncRequestUC = SyncRequestUC(ServiceLocator.instance().adRepository),
                          private val requestAdUC : RequestAdUC = RequestAdUC(ServiceLocator.instance().adRepository),
                          private val sdkManager: SDKManager = VoodooAdsSDKManager){
    /**
     * Read once at construction, so every read and write below goes to this same settings object.
     */
    private val appSettings: AppSettings = sdkManager.appSettings

    private val job = Job()
    /**
     * Work runs on the IO dispatcher under this controller's own Job, and each execute call
     * launches a fresh coroutine in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    fun execute() {

        scope.launch {
            val result = when {
                context.isConnected() -> {
                    val syncResponse = syncIfNeeded()
                    // The error is rewrapped so both branches give the when a single result, which
                    // the main-thread block then dispatches.
                    if (syncResponse is CallResult.Error) {
                        CallResult.Error(syncResponse.exception)
                    } else {
                        requestAd()
                    }
                }
                else -> CallResult.Error(NoConnectionException())
            }
            // Callbacks are delivered on the main thread
            withContext(Dispatchers.Main){
                when (result) {
                    is CallResult.Success -> onSuccess(result.data)
                    is CallResult.Error -> onError(result.exception)
                }
            }
        }
    }

    internal fun syncIfNeeded(): CallResult<SyncData?> {
        // An already-created app gets a success with no data, so execute goes straight to
        // requestAd.
        if (appSettings.appAlreadyCreated) {
            return CallResult.success()
        }
        val syncParameters = RequestParametersHelper.createSyncParametersBuilder(context, sdkManager)
        val response = syncUC.execute(syncParameters)

        if (response is CallResult.Success) {
            // A success with null data leaves the settings unchanged but still lets the ad request
            // proceed.
            response.data?.let {
                appSettings.update(it)
            }
        }
        return response
    }

    internal fun requestAd(): CallResult<Campaign?> {
        // The advertising info is cached in the app settings on first use.
        val advertisingInfo: AdvertisingInfo = appSettings.advertisingInfo ?: run {
            // Only fetched when nothing is cached, and the result is stored so later requests
            // reuse it.
            advertisingIdManager.getAdvertisingInfo().also { appSettings.advertisingInfo = it }
        }

        val adParameters = RequestParametersHelper.createRequestAdParametersBuilder(context, sdkManager, placementFormat, zoneId, advertisingInfo)
        return requestAdUC.execute(adParameters)
    }

    internal fun onSuccess(response: Campaign?) {
        // A successful call that returned no campaign is reported as VA_NO_ADS, not as a success.
        response?.let { requestAdCallback.onRequestAdSuccess(it) } ?: run {
            requestAdCallback.onRequestAdFailed(VARequestError.VA_NO_ADS)
        }
        Logger.i(Logger.TAG, "[VoodooAds] Request campaign is completed", sdkManager.isVerbose)
    }

    internal fun onError(exception: Exception) {
        // Every exception, including NoConnectionException and sync failures, maps to
        // VA_REQUEST_ERROR. The exception itself only reaches the error log.
        requestAdCallback.onRequestAdFailed(VARequestError.VA_REQUEST_ERROR)
        LogEventReporter.getInstance().sendErrorLog(exception)
    }

}
