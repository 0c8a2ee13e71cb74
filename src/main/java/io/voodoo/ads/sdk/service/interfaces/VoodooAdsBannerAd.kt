package io.voodoo.ads.sdk.service.interfaces

import android.view.View

/**
 * A banner ad, shown in the view the host places in its own layout.
 */
interface VoodooAdsBannerAd : VoodooAdsAd {

    fun getBannerView(): View?
}
