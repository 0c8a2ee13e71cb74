package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.domain.repository.LogEventRepository

/**
 * A Module providing the LogEventRepository
 */
interface LogEventModule {

    /**
     * The LogEventRepository
     */
    val logEventRepository: LogEventRepository

}
