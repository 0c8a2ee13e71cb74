/*
 * Declares the tracker service, which has start and sendTrackers for sending a campaign's tracking
 * events. Its companion returns one shared DefaultTrackerManager.
 */
package io.voodoo.ads.sdk.service.manager

import android.content.Context
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator

interface TrackerManager {


    fun start()

    fun sendTrackers(
        context: Context,
        trackingEvent: Campaign.TrackerEvent,
        campaign: Campaign,
        adManager: VABaseAd,
        className: String,
    )

    companion object {

        const val TAG = "Tracker"

        @Volatile
        private var instance: TrackerManager? = null

        // Creates the DefaultTrackerManager on the first call, using that call's context and the
        // locator's tracker repository. The synchronized block stops concurrent first calls from
        // creating two.
        fun getInstance(
            context: Context = ServiceLocator.instance().appContext
        ): TrackerManager {
            synchronized(this) {
                if (instance == null) {
                    instance = DefaultTrackerManager(
                        context, ServiceLocator.instance().trackerRepository,
                    )
                }
                return instance!!
            }
        }
    }

}
