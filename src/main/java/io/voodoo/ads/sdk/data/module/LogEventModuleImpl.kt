/*
 * Lazily creates a single log event repository backed by the remote API service and returns that
 * same instance on later reads.
 */
package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.repository.LogEventRepositoryImpl

/**
 * Default LogEventModule implementation
 */
internal class LogEventModuleImpl(remoteApiService: RemoteApiService) : LogEventModule {

    override val logEventRepository by lazy {
        LogEventRepositoryImpl(
            remoteApiService,
        )
    }

}
