/*
 * Lists ad placement formats, each paired with its lowercase string type.
 */
package io.voodoo.ads.sdk.domain.model

enum class PlacementFormat(val type: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    BANNER("banner")
}
