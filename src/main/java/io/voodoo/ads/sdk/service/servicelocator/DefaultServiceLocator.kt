/*
 * Assembles the SDK's data layer on demand. Each module is built on first access from appContext,
 * so init must set the context before any repository is read. One remote API service, combining
 * the API and download HTTP clients, is shared by the ad, tracker and log-event modules. Kotlin's
 * default lazy is synchronized, so each module is built at most once per locator.
 */
package io.voodoo.ads.sdk.service.servicelocator

import android.content.Context

import io.voodoo.ads.sdk.data.api.CacheTrackerApiService
import io.voodoo.ads.sdk.data.api.DatabaseTrackerApiService
import io.voodoo.ads.sdk.data.api.LocalTrackerApiService
import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.api.RemoteApiServiceImpl
import io.voodoo.ads.sdk.data.module.AdModule
import io.voodoo.ads.sdk.data.module.AdModuleImpl
import io.voodoo.ads.sdk.data.module.DatabaseModule
import io.voodoo.ads.sdk.data.module.DatabaseModuleImpl
import io.voodoo.ads.sdk.data.module.LogEventModule
import io.voodoo.ads.sdk.data.module.LogEventModuleImpl
import io.voodoo.ads.sdk.data.module.NetworkModule
import io.voodoo.ads.sdk.data.module.NetworkModuleImpl
import io.voodoo.ads.sdk.data.module.TrackerModule
import io.voodoo.ads.sdk.data.module.TrackerModuleImpl
import io.voodoo.ads.sdk.domain.repository.AdRepository
import io.voodoo.ads.sdk.domain.repository.LogEventRepository
import io.voodoo.ads.sdk.domain.repository.TrackerRepository

import kotlin.properties.Delegates

class DefaultServiceLocator : ServiceLocator {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before init assigns it.
     */
    override var appContext: Context by Delegates.notNull()

    private val networkModule: NetworkModule by lazy { NetworkModuleImpl(appContext) }
    private val databaseModule: DatabaseModule by lazy { DatabaseModuleImpl(appContext) }
    // Falls back to an in-memory tracker store when no database is available
    private val localTrackerApiService: LocalTrackerApiService by lazy {
        // The database is checked only once, on first use. The chosen tracker store is kept for
        // the life of this locator.
        databaseModule.database?.let { db ->
            DatabaseTrackerApiService(db)
        } ?: CacheTrackerApiService()
    }
    private val remoteApiService: RemoteApiService by lazy {
        RemoteApiServiceImpl(
            networkModule.apiHttpClient,
            networkModule.downloadHttpClient
        )
    }

    private val adModule: AdModule by lazy {
        AdModuleImpl(
            remoteApiService = remoteApiService
        )
    }
    private val trackerModule: TrackerModule by lazy {
        TrackerModuleImpl(
            remoteApiService = remoteApiService,
            localApiService = localTrackerApiService,
        )
    }

    /**
     * The getter runs on each access, but adModule is lazy, so every call returns the repository
     * of the same module instance.
     */
    override val adRepository: AdRepository get() = adModule.adRepository
    override val trackerRepository: TrackerRepository get() = trackerModule.trackerRepository
    private val logEventModule: LogEventModule by lazy {
        LogEventModuleImpl(
            remoteApiService = remoteApiService
        )
    }
    override val logEventRepository: LogEventRepository get() = logEventModule.logEventRepository
}
