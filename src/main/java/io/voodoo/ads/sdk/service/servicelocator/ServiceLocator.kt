/*
 * Contract for the process-wide locator that exposes the ad, tracker and log-event repositories.
 * The companion hands out one shared DefaultServiceLocator.
 */
package io.voodoo.ads.sdk.service.servicelocator

import android.content.Context

import io.voodoo.ads.sdk.data.module.AdModule
import io.voodoo.ads.sdk.data.module.LogEventModule
import io.voodoo.ads.sdk.data.module.TrackerModule

interface ServiceLocator : AdModule, TrackerModule, LogEventModule {

    var appContext: Context
    fun init(context: Context) {
        // Only the application context is kept, so the long-lived locator never holds on to an
        // activity.
        this.appContext = context.applicationContext
    }

    companion object {
        private val LOCK = Any()
        private var instance: ServiceLocator? = null
        fun instance(): ServiceLocator {
            // The lock stops concurrent first calls from creating two instances.
            synchronized(LOCK) {
                if (instance == null) {
                    instance = DefaultServiceLocator()
                }
                return instance!!
            }
        }
    }
}
