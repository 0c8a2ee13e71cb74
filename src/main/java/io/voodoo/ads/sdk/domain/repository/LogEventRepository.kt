/*
 * Declares sending one log event body. A success carries Unit, so only the outcome of the
 * CallResult matters.
 */
package io.voodoo.ads.sdk.domain.repository

import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.utils.CallResult

interface LogEventRepository {

  fun sendLogEvent(logEventRequestBody: LogEventRequestBody): CallResult<Unit>
}
