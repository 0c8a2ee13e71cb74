package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.VARequestError

/**
 * Events of one ad, reported to the host app.
 */
interface VoodooAdsCallBack {

    fun onRequestAdSuccess()

    fun onRequestAdFailed(error: VARequestError)

    fun onAdDisplayed()

    fun onAdClicked()

    fun onAdDismissed()
}
