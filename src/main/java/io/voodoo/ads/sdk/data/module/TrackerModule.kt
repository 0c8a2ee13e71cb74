package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.domain.repository.TrackerRepository

/**
 * A Module providing the TrackerRepository
 */
interface TrackerModule {

    /**
     * The TrackerRepository
     */
    val trackerRepository: TrackerRepository

}
