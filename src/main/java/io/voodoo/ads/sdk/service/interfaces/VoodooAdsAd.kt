package io.voodoo.ads.sdk.service.interfaces

/**
 * What a host app can do with any ad: request it, check it, show it and follow it by callback.
 */
interface VoodooAdsAd {

    val id: String

    fun requestAd()

    fun isAdAvailable(): Boolean

    fun showAd()

    fun setVoodooAdsCallback(voodooAdsCallback: VoodooAdsCallBack?)
}
