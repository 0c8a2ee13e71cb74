/*
 * Provides one tracker repository, created on first access, that combines the remote and local
 * tracker API services.
 */
package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.data.api.LocalTrackerApiService
import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.repository.TrackerRepositoryImpl

/**
 * Default TrackerModule implementation
 */
internal class TrackerModuleImpl(
    remoteApiService: RemoteApiService,
    localApiService: LocalTrackerApiService
) : TrackerModule {

    /**
     * The default lazy delegate is synchronized, so concurrent first reads still build only one
     * repository.
     */
    override val trackerRepository by lazy {
        TrackerRepositoryImpl(
            remoteApiService,
            localApiService
        )
    }


}
