package io.voodoo.ads.sdk.service.utils

object Constants {

    const val EMPTY_VALUE = ""
    const val UNKNOWN_VALUE = "unknown"
    const val ANDROID_PLATFORM = "android"

    const val LOG_DEFAULT_LEVEL = "error"
    const val DEFAULT_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000"
    const val DATA_SOURCE = "4a83dda1-db61-47de-87a1-13a26142a92d"
    const val VOODOOADS_PUBLISHER_ID = "VoodooAdsPublisherId"

    const val ENGINE_DEFAULT_TIMEOUT = 3000L    // default timeout calling engines in milliseconds
    const val SYNC_DEFAULT_RECALL_TIME = 600000L  // default time to call sync endpoint again (10 min)
    const val ASSET_DEFAULT_TTL = 864000000L      // default ttl for assets data (10 days)
    const val TRACKER_DEFAULT_TTL = 43200000L     // default ttl for trackers data (12h)

    /**
     * Indexed directly by TelephonyManager network type codes, so the order must match those
     * codes; index 0 is the fallback for unknown or out-of-range codes.
     */
    val NETWORK_TYPE = arrayOf(
        "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA",
        "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO_B",
        "LTE", "EHRPD", "HSPAP"
    )

}
