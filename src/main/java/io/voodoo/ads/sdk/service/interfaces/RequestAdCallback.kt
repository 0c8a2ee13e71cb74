/*
 * Receives an ad request's outcome: the Campaign on success, or a VARequestError on failure.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.VARequestError

interface RequestAdCallback {

    fun onRequestAdSuccess(response: Campaign)

    fun onRequestAdFailed(error: VARequestError)
}
