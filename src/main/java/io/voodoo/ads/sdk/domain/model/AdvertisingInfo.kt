/*
 * Holds the device's advertising values as given and masks them on every read, based on the
 * current value of VoodooAdsSDKManager.canCollectUserInfo.
 */
package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager

class AdvertisingInfo(
    advertisingId: String,
    openIDFA: String,
    val deviceUuid: String,
    isLimitAdTracking: Boolean
) {
    private val rawLimitAdTracking: Boolean = isLimitAdTracking
    private val rawAdvertisingId: String = advertisingId
    private val rawOpenIDFA: String = openIDFA

    companion object {
        const val VOODOO_EMPTY_AD_IFA = "00000000-0000-0000-0000-000000000000"
    }

    val openIDFA: String
        get() = if (VoodooAdsSDKManager.canCollectUserInfo) rawOpenIDFA else VOODOO_EMPTY_AD_IFA

    val limitAdTracking: Boolean
        get() = !VoodooAdsSDKManager.canCollectUserInfo || rawLimitAdTracking

    /**
     * limitAdTracking is true whenever collection is not allowed, so in that case this returns
     * VOODOO_EMPTY_AD_IFA too. The real id comes back only when collection is allowed and the raw
     * flag is false.
     */
    val advertisingId: String
        get() = if (limitAdTracking) VOODOO_EMPTY_AD_IFA else rawAdvertisingId
}
