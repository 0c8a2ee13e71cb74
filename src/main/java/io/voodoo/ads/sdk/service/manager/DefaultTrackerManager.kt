/*
 * Queues ad tracker requests and sends them in the background. sendTrackers launches a coroutine
 * on an IO scope. That coroutine stores the campaign's external GET URLs and one internal POST
 * body as pending trackers. Each entry expires at the current time plus the app's tracker TTL.
 * start creates a single-thread scheduler that calls checkPendingTrackers at a fixed rate. Each
 * call launches a pass that loads the stored queue, drops expired entries and, when the device is
 * connected, sends the rest. Sent entries are removed and failed ones stay for the next pass.
 */
package io.voodoo.ads.sdk.service.manager

import android.content.Context
import io.voodoo.ads.sdk.data.api.body.LogType
import io.voodoo.ads.sdk.data.api.body.TrackerBodyBuilder
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.TrackerEvent
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository
import io.voodoo.ads.sdk.domain.usecase.AddPendingTrackerUC
import io.voodoo.ads.sdk.domain.usecase.GetPendingTrackersUC
import io.voodoo.ads.sdk.domain.usecase.RemovePendingTrackerUC
import io.voodoo.ads.sdk.domain.usecase.SendTrackerRequestUC
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.helper.TrackerHelper
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.utils.isConnected
import io.voodoo.ads.sdk.shared.Logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manage tracker events :
 * - queue external (GET) and internal (POST) tracker requests
 * - periodically send the pending trackers
 */
internal class DefaultTrackerManager(
    private val context: Context,
    trackerRepository: TrackerRepository,
    private val sdkManager: SDKManager = VoodooAdsSDKManager
) : TrackerManager {

    /**
     * Stays null until start runs; the null check in start means repeated calls create and
     * schedule only one executor.
     */
    private var executors: ScheduledExecutorService? = null

    private val getPendingTrackerRequestUC = GetPendingTrackersUC(trackerRepository)
    private val addPendingTrackerRequestUC = AddPendingTrackerUC(trackerRepository)
    private val removePendingTrackerRequestUC = RemovePendingTrackerUC(trackerRepository)
    private val sendTrackersUC = SendTrackerRequestUC(trackerRepository)

    /**
     * Holds the most recent send pass, so a scheduler tick can tell whether the previous pass is
     * still running.
     */
    private var pendingTrackerJob: Job? = null

    /**
     * Parent of every coroutine this manager launches; with Dispatchers.IO, store and network work
     * runs off the caller's thread.
     */
    private val trackerJob = Job()
    private val trackerScope =
        CoroutineScope(Dispatchers.IO + trackerJob)

    /**
     * Start the manager and schedule the periodic check of pending trackers.
     */
    override fun start() {
        if (executors == null) {
            // An initial delay of 0 runs the first check at once, then every
            // CHECK_TRACKERS_INTERVAL milliseconds on the executor's single thread.
            executors = Executors.newSingleThreadScheduledExecutor().also {
                it.scheduleAtFixedRate(
                    { checkPendingTrackers() },
                    0L, CHECK_TRACKERS_INTERVAL, TimeUnit.MILLISECONDS
                )
            }
        }
    }

    /**
     * Check pending GET/POST request to be sent.
     */
    private fun checkPendingTrackers() {
        // Skips this tick while the previous pass is active, so a slow send never overlaps with
        // the next one; only the scheduler thread calls this, so the check and the assignment
        // below are not interleaved by another tick.
        pendingTrackerJob?.takeIf { it.isActive }?.let {
            return
        }

        pendingTrackerJob = trackerScope.launch {
            try {
                // Copied into a mutable list because clearExpiredTrackers removes entries from it
                // in place before sending.
                val pendingTrackerList = getPendingTrackerRequestUC.execute().toMutableList()
                clearExpiredTrackers(pendingTrackerList)
                if (pendingTrackerList.isNotEmpty()) {
                    Logger.v(TrackerManager.TAG, "[VoodooAds] checkTrackers : " + pendingTrackerList.size + " events to process")
                    sendPendingTrackers(pendingTrackerList)
                } else {
                    Logger.v(TrackerManager.TAG, "[VoodooAds] checkTrackers : Tracker - No tracker to send")
                }
            } catch (e: Throwable) {
                Logger.e(TrackerManager.TAG, e)
            }
        }
    }

    /**
     * Clear expired trackers if any.
     *
     * @param pendingTrackerList pending trackers.
     */
    private fun clearExpiredTrackers(pendingTrackerList: MutableList<PendingTracker>) {
        val iterator = pendingTrackerList.iterator()
        while (iterator.hasNext()) {
            val pendingTracker = iterator.next()
            // The comparison is strict. For example, an entry queued at time T with a TTL of 60000
            // is still kept when checked at T+60000 and is dropped at T+60001.
            if (pendingTracker.expiration < System.currentTimeMillis()) {
                LogEventReporter.getInstance()
                    .sendWarningLog("Remove tracker : $pendingTracker", LogType.TRACKER_ERROR)
                Logger.d(
                    TrackerManager.TAG,
                    "[VoodooAds] Tracker failed after ${sdkManager.appSettings.trackerTTLMillis} seconds expiration, aborting the tracker"
                )
                // Removed both from the store and, through the iterator, from the local list, so
                // sendPendingTrackers never tries an expired entry.
                removePendingTrackerRequestUC.execute(pendingTracker)
                iterator.remove()
            }
        }
    }

    /**
     * Send pending trackers.
     *
     * @param pendingTrackerList pending trackers.
     */
    private fun sendPendingTrackers(pendingTrackerList: List<PendingTracker>) {
        // When offline nothing is sent or removed; entries wait for later ticks until they expire.
        if (context.isConnected()) {
            if (pendingTrackerList.isNotEmpty()) {
                // Entries are sent one after another on the pass's coroutine; an error result for
                // one does not stop the others.
                pendingTrackerList.forEach { pendingTracker ->
                    when (val result = sendTrackersUC.execute(pendingTracker)) {
                        is CallResult.Success -> {
                            Logger.d(
                                TrackerManager.TAG,
                                "[VoodooAds] sendTrackers : Tracker sent. Removing from queue."
                            )
                            // Only a successful send removes the entry from the store.
                            removePendingTrackerRequestUC.execute(pendingTracker)
                        }
                        is CallResult.Error -> {
                            Logger.d(
                                TrackerManager.TAG,
                                "[VoodooAds] sendTrackers : Tracker not sent, will retry."
                            )
                            // The entry is left in the store, so the next pass retries it until it
                            // expires.
                            LogEventReporter.getInstance().sendErrorLog(result.exception)
                        }
                        else -> {}
                    }
                }
            } else {
                Logger.d(TrackerManager.TAG, "[VoodooAds] sendPendingTrackers : Tracker - No trackers to send")
            }
        }
    }

    /**
     * Send the tracker to the analytics.
     *
     * @param context context.
     * @param trackingEvent type of the event.
     * @param campaign campaign linked to the event.
     * @param adManager ad manager that triggered the event.
     * @param className class that triggered the event.
     */
    override fun sendTrackers(
        context: Context,
        trackingEvent: TrackerEvent,
        campaign: Campaign,
        adManager: VABaseAd,
        className: String
    ) {
        // Returns at once and only queues requests; the actual network calls happen on a later
        // scheduled pass. External trackers are queued before the internal one, and each function
        // catches its own errors, so a failure in the first does not prevent the second.
        trackerScope.launch {
            sendExternalTrackers(campaign, trackingEvent, context, adManager, className)
            sendInternalTrackers(context, campaign, adManager, trackingEvent, className)
        }
    }

    /**
     * Queue the internal tracker POST request.
     *
     * @param context context.
     * @param campaign campaign linked to the event.
     * @param adManager ad manager.
     * @param trackingType type of the event to report.
     * @param callerClass class that triggered the event.
     */
    private fun sendInternalTrackers(
        context: Context,
        campaign: Campaign,
        adManager: VABaseAd,
        trackingType: TrackerEvent,
        callerClass: String
    ) {
        try {
            val body = TrackerBodyBuilder.generateBody(
                context,
                campaign,
                adManager,
                trackingType
            )
            // The POST body is stored with the name of the caller class and an absolute expiration
            // time in milliseconds.
            addPendingTrackerRequestUC.putPostRequest(
                body,
                callerClass,
                System.currentTimeMillis() + sdkManager.appSettings.trackerTTLMillis
            )
        } catch (e: Exception) {
            // Exceptions are reported remotely together with the campaign; Errors are only logged
            // locally.
            LogEventReporter.getInstance().sendErrorLog(e, LogType.TRACKER_ERROR, campaign)
        } catch (e: Error) {
            Logger.e(TrackerManager.TAG, e)
        }
    }

    /**
     * Queue the tracker GET requests of the external providers.
     *
     * @param campaign campaign linked to the event.
     * @param trackingType types of the event to report.
     * @param context context.
     * @param adManager ad manager.
     * @param callerClass class that triggered the event.
     */
    private fun sendExternalTrackers(
        campaign: Campaign,
        trackingType: TrackerEvent,
        context: Context,
        adManager: VABaseAd,
        callerClass: String
    ) {
        try {
            // A null or empty URL list for this event means nothing is queued.
            val urls = campaign.getTrackerURLFromName(trackingType)
            if (urls != null && urls.isNotEmpty()) {
                val finalUrl: Array<String>? =
                    TrackerHelper.replaceTrackersUrlPlaceHolders(
                        context,
                        urls,
                        campaign,
                        trackingType,
                        adManager.zoneId
                    )
                // If placeholder replacement returns null, none of the URLs are queued.
                finalUrl ?: return
                // All URLs of one event share a single expiration time, so they expire together.
                val expiration =
                    System.currentTimeMillis() + sdkManager.appSettings.trackerTTLMillis
                for (externalTrackerUrl in finalUrl) {
                    addPendingTrackerRequestUC.putGetRequest(
                        externalTrackerUrl,
                        callerClass,
                        expiration
                    )
                }

            }
        } catch (e: Exception) {
            // Same split as for internal trackers: Exceptions are reported with the campaign,
            // Errors are only logged.
            LogEventReporter.getInstance().sendErrorLog(e, LogType.TRACKER_ERROR, campaign)
        } catch (e: Error) {
            Logger.e(TrackerManager.TAG, e)
        }
    }

    companion object {
        /**
         * In milliseconds, so pending trackers are checked every five seconds.
         */
        private const val CHECK_TRACKERS_INTERVAL = 5000L
    }
}
