package io.voodoo.ads.sdk.domain.model

/**
 * Reasons an ad request fails, as handed to the host app.
 */
enum class VARequestError {
    VA_SDK_DISABLED,
    VA_SDK_UNINITIALIZED,
    VA_NO_ADS,
    VA_REQUEST_ERROR
}
