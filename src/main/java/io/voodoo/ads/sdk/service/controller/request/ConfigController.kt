/*
 * Starts the SDK's background work on a coroutine scope that runs on the IO dispatcher under one
 * shared Job. One coroutine sends pending log reports and starts tracking. A single-thread
 * scheduler then repeatedly fetches the advertising info if it is missing and syncs with the
 * server. The schedule runs at once, then every recallTimeMillis, and shuts itself down when the
 * SDK manager reports inactive. A successful sync updates the shared app settings and can log
 * warnings and prune expired cached creatives, while failures, including having no connection, are
 * sent as error logs.
 */
package io.voodoo.ads.sdk.service.controller.request

import android.content.Context
import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.exception.NoConnectionException
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.domain.usecase.SyncRequestUC
import io.voodoo.ads.sdk.service.helper.RequestParametersHelper
import io.voodoo.ads.sdk.service.manager.AdvertisingIdManager
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.isConnected
import io.voodoo.ads.sdk.shared.Logger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ConfigController(
    private val syncRequestUC: SyncRequestUC = SyncRequestUC(ServiceLocator.instance().adRepository),
    private val advertisingIdManager: AdvertisingIdManager = AdvertisingIdManager.getInstance(),
    internal val sdkManager: VoodooAdsSDKManager = VoodooAdsSDKManager,
) {
    /**
     * Captured once at construction, so onSyncSuccess updates this same object, and
     * recallTimeMillis is read only when the schedule is created.
     */
    private val appSettings = sdkManager.appSettings
    private val job = Job()
    internal val scope = CoroutineScope(Dispatchers.IO + job)

    fun execute(applicationContext: Context) {
        executeInitManagers()
        executeSync(applicationContext)
    }

    private fun executeInitManagers() {
        scope.launch {
            LogEventReporter.getInstance().sendReports()
            TrackerManager.getInstance().start()
        }
    }

    private fun executeSync(
        applicationContext: Context,
    ) {
        // Each execute call creates its own executor and so its own repeating schedule.
        val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        scheduledExecutorService.scheduleAtFixedRate(
            {
                //Shutdown job
                if (!sdkManager.isSDKActive) {
                    // The check runs on every tick, so shutdown happens on the first tick after
                    // the SDK goes inactive; coroutines already launched in scope keep running.
                    scheduledExecutorService.shutdownNow()
                } else { //Execute job
                    // The tick only launches and returns, so a slow sync can still be running when
                    // the next tick launches another.
                    scope.launch {
                        // Runs before sync in the same coroutine, so the advertising info is set
                        // first whenever it can be obtained.
                        generateAdvertisingInfo()
                        sync(applicationContext)
                    }
                }
            },
            //Initial delay
            0,
            //Recall time
            appSettings.recallTimeMillis,
            TimeUnit.MILLISECONDS
        )
    }

    internal fun sync(appContext: Context) {
        //Sync with voodoo server
        val result = if (appContext.isConnected()) {
            syncRequestUC.execute(RequestParametersHelper.createSyncParametersBuilder(appContext, sdkManager))
        } else {
            // Being offline becomes an Error without any request, so it is reported through
            // onSyncError.
            CallResult.Error(NoConnectionException())
        }

        if (result is CallResult.Success) {
            onSyncSuccess(appContext, result.data)
        } else if (result is CallResult.Error) {
            onSyncError(result.exception)
        }
    }

    private fun onSyncSuccess(context: Context, response: SyncData?) {
        // A successful call with a null payload changes nothing.
        response?.let {
            //Update appsettings
            appSettings.update(it)

            //Check sdk version
            if (!appSettings.isLatestSDKVersion()) {
                val warningMessage =
                    context.getString(
                        R.string.va__latest_sdk_warning,
                        sdkManager.sdkVersion,
                        appSettings.latestSDKVersion
                    )
                Logger.w(warningMessage, true)
            }

            //Send warning message
            if (!appSettings.isActive) {
                LogEventReporter.getInstance()
                    .sendWarningLog("SDK is disabled by server", LogType.SDK_DISABLED)
            }
            CreativeCacheManager.getInstance().deleteExpiredAssets()
        }
    }

    private fun onSyncError(exception: Exception) {
        LogEventReporter.getInstance().sendErrorLog(exception)
    }

    internal fun generateAdvertisingInfo() {
        // Fetched only while missing, so a null result is retried on the next tick.
        if (appSettings.advertisingInfo == null) {
            appSettings.advertisingInfo = advertisingIdManager.getAdvertisingInfo()
        }
    }
}
