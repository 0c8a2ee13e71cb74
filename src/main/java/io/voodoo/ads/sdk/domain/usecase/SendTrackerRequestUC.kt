/*
 * Sends one pending tracker through TrackerRepository and returns the outcome. It does not remove
 * the tracker; RemovePendingTrackerUC does that in a separate call.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

internal class SendTrackerRequestUC(
  private val trackerRepository: TrackerRepository
) {

  fun execute(pendingTracker: PendingTracker): CallResult<Unit> {
    return trackerRepository.sendTracker(pendingTracker)
  }
}
