/*
 * Creates an OkHttp client builder that already has CustomSSLSocketFactory and the platform's
 * default X509 trust manager; callers add their own settings and build it.
 */
package io.voodoo.ads.sdk.data.api.utils

import android.annotation.SuppressLint

import io.voodoo.ads.sdk.shared.Logger

import java.security.KeyStore

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

class SSLHttpClient {

    companion object {
        private const val TAG = "SSLHttpClient"
    }

    fun builder(): OkHttpClient.Builder {
        val okHttpClientBuilder = OkHttpClient.Builder()

        addSSLTrustManager(okHttpClientBuilder)

        return okHttpClientBuilder
    }

    @SuppressLint("TrustAllX509TrustManager")
    private fun addSSLTrustManager(okHttpClientBuilder: OkHttpClient.Builder) {
        try {
            val trustManagerFactory: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)

            val sslSocketFactory = CustomSSLSocketFactory()
            val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager

            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        } catch (e: Exception) {
            // On failure the error is only logged, and the builder is returned with OkHttp's
            // default socket factory.
            Logger.e(TAG, e)
        }
    }
}
