/*
 * Holds the fixed endpoint URLs, visible only inside this module, for the sync, ad request,
 * tracker and log calls.
 */
package io.voodoo.ads.sdk

internal const val URL_SYNC = "https://addelivery-engine-api.sample-network.example/v1/sync"

internal const val URL_REQUEST_AD = "https://addelivery-engine-api.sample-network.example/v1/request-ad"

internal const val URL_TRACKER = "https://data-collector.sample-network.example/sendData"

internal const val URL_LOG = "https://front-logs.sample-network.example/android"
