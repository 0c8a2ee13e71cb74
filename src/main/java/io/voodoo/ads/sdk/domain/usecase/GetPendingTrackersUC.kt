/*
 * Returns whatever pending trackers TrackerRepository currently holds. No filtering, for example
 * by expiration, is applied here.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

internal class GetPendingTrackersUC(private val trackerRepository: TrackerRepository) {

  fun execute(): List<PendingTracker> {
    return trackerRepository.getPendingTrackers()
  }
}
