/*
 * Callback contract through which a displayed creative reports clicks, completion, errors and
 * display, each for the scene asset involved.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.Campaign

interface CreativeEventsListener {
    fun onAdCreativeClicked(asset: Campaign.Creative.Scene.Asset)

    fun onAdCreativeEnd(asset: Campaign.Creative.Scene.Asset)

    fun onAdCreativeError(asset: Campaign.Creative.Scene.Asset)

    fun onAdCreativeDisplayed(asset: Campaign.Creative.Scene.Asset)
}
