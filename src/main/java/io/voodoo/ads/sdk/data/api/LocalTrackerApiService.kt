package io.voodoo.ads.sdk.data.api

import io.voodoo.ads.sdk.domain.model.PendingTracker

/**
 * Both implementations log and swallow storage errors: reads then return an empty or partial list,
 * and put or remove leave storage unchanged.
 */
interface LocalTrackerApiService {

    /**
     * @return the list of [PendingTracker] waiting to be sent
     */
    fun getPendingTrackers(): List<PendingTracker>

    /**
     * Put, in local storage, the given [PendingTracker] on pending list
     * @param pendingTracker The [PendingTracker] to be put in local storage
     */
    fun putPendingTracker(pendingTracker: PendingTracker)

    /**
     * Remove, from local storage, the given [PendingTracker]
     * @param pendingTracker The [PendingTracker] to be removed from local storage
     */
    fun removePendingTracker(pendingTracker: PendingTracker)
}
