/*
 * Removes one pending tracker through TrackerRepository. How the tracker is matched for removal is
 * left to the repository.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

internal class RemovePendingTrackerUC(private val trackerRepository: TrackerRepository) {

  fun execute(pendingTracker: PendingTracker) {
    trackerRepository.removePendingTracker(pendingTracker)
  }
}
