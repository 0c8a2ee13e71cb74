/*
 * Sends one LogEventRequestBody through LogEventRepository and returns its CallResult of Unit
 * unchanged. This use case adds no retry or validation of its own.
 */
package io.voodoo.ads.sdk.domain.usecase

import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.repository.LogEventRepository

internal class SendLogEventUC(
  private val logEventRepository: LogEventRepository
) {

  fun execute(logEventRequestBody: LogEventRequestBody): CallResult<Unit> {
    return logEventRepository.sendLogEvent(logEventRequestBody)
  }
}
