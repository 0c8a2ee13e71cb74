package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

internal class AddPendingTrackerUC(
  private val trackerRepository: TrackerRepository
) {

  /**
   * A GET tracker carries a request URL and no body. The expiration is stored as given.
   */
  fun putGetRequest(url: String, className: String, expiration: Long) {
    trackerRepository.putPendingTracker(
      PendingTracker(
        url = url,
        className = className,
        expiration = expiration,
        requestType = RequestType.GET
      )
    )
  }

  /**
   * A POST tracker carries a body and no request URL. The expiration is stored as given.
   */
  fun putPostRequest(body: String, className: String, expiration: Long) {
    trackerRepository.putPendingTracker(
      PendingTracker(
        body = body,
        className = className,
        expiration = expiration,
        requestType = RequestType.POST
      )
    )
  }
}
