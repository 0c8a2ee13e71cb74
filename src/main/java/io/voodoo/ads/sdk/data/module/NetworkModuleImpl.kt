/*
 * Lazily builds two OkHttp clients from the shared builder: one for API calls and one for media
 * downloads.
 */
package io.voodoo.ads.sdk.data.module

import android.content.Context

import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Default NetworkModule implementation
 */
internal class NetworkModuleImpl(context: Context) : NetworkModule {

    /**
     * The timeout is read from appSettings only when this client is first built, so later settings
     * changes do not reach it.
     */
    override val apiHttpClient by lazy {
        okHttpClientBuilder(context)
            .callTimeout(
                VoodooAdsSDKManager.appSettings.engineTimeoutMillis.toLong(),
                TimeUnit.MILLISECONDS
            )
            .build()
    }

    /**
     * Sets no call timeout of its own, unlike apiHttpClient.
     */
    override val downloadHttpClient by lazy {
        okHttpClientBuilder(context)
            .build()
    }

}
