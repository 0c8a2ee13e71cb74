/*
 * Declares a store of pending trackers that can be added to, listed and removed from, and also
 * sends a single tracker. Each tracker use case delegates to one of these methods.
 */
package io.voodoo.ads.sdk.domain.repository

import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.PendingTracker

interface TrackerRepository {

  fun putPendingTracker(pendingTracker: PendingTracker)

  fun getPendingTrackers(): List<PendingTracker>

  fun removePendingTracker(pendingTracker: PendingTracker)

  fun sendTracker(pendingTracker: PendingTracker): CallResult<Unit>
}
