/*
 * Builds the ad repository from the remote API service on first access and reuses that instance
 * afterward.
 */
package io.voodoo.ads.sdk.data.module

import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.repository.AdRepositoryImpl

/**
 * Default AdModule implementation
 */
internal class AdModuleImpl(
    remoteApiService: RemoteApiService
) : AdModule {

    override val adRepository: AdRepositoryImpl by lazy {
        AdRepositoryImpl(remoteApiService)
    }

}
