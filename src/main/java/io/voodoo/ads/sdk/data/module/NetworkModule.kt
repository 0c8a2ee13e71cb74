package io.voodoo.ads.sdk.data.module

import android.content.Context

import io.voodoo.ads.sdk.data.api.utils.NetworkErrorInterceptor
import io.voodoo.ads.sdk.data.api.utils.SSLHttpClient

import okhttp3.OkHttpClient

/**
 * Network tools Module
 */
internal interface NetworkModule {

    /**
     * Generates a new [OkHttpClient.Builder] instance
     */
    fun okHttpClientBuilder(context: Context): OkHttpClient.Builder =
        SSLHttpClient().builder().addInterceptor(NetworkErrorInterceptor())

    /**
     * Returns the OKHttpClient used for API requests
     */
    val apiHttpClient: OkHttpClient

    /**
     * Returns the OKHttpClient used to download medias
     */
    val downloadHttpClient: OkHttpClient

}
