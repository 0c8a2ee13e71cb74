package io.voodoo.ads.sdk.service.interfaces

/**
 * An interstitial or rewarded ad, shown in its own screen.
 */
interface VoodooAdsFullScreenAd : VoodooAdsAd
