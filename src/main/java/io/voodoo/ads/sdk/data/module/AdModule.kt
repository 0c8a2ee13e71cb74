package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.domain.repository.AdRepository

/**
 * A Module providing the AdRepository
 */
interface AdModule {

    /**
     * The AdRepository
     */
    val adRepository: AdRepository

}
