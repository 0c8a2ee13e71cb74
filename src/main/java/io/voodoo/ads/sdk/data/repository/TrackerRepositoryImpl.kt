/*
 * Implements TrackerRepository over two sources: sending goes to RemoteApiService, while the
 * pending-tracker list is read and changed through LocalTrackerApiService. This class does not
 * link storing, sending and removing a tracker, so the caller decides their order and when to
 * retry.
 */
package io.voodoo.ads.sdk.data.repository

import io.voodoo.ads.sdk.data.api.LocalTrackerApiService
import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

class TrackerRepositoryImpl(
    private val remoteDataSource: RemoteApiService,
    private val localApiService: LocalTrackerApiService
) : TrackerRepository {
    override fun sendTracker(pendingTracker: PendingTracker): CallResult<Unit> =
        remoteDataSource.sendTracker(pendingTracker)

    override fun getPendingTrackers(): List<PendingTracker> = localApiService.getPendingTrackers()

    override fun putPendingTracker(pendingTracker: PendingTracker) {
        localApiService.putPendingTracker(pendingTracker)
    }

    override fun removePendingTracker(pendingTracker: PendingTracker) {
        localApiService.removePendingTracker(pendingTracker)
    }
}
