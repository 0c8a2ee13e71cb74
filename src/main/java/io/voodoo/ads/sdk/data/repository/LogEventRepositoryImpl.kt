/*
 * Implements LogEventRepository by forwarding each event body to RemoteApiService and returning
 * its CallResult unchanged, so callers learn only whether the send succeeded or failed.
 */
package io.voodoo.ads.sdk.data.repository

import io.voodoo.ads.sdk.data.api.RemoteApiService
import io.voodoo.ads.sdk.data.api.body.LogEventRequestBody
import io.voodoo.ads.sdk.data.api.utils.CallResult
import io.voodoo.ads.sdk.domain.repository.LogEventRepository

class LogEventRepositoryImpl(
    private val remoteApiService: RemoteApiService
) : LogEventRepository {
    override fun sendLogEvent(logEventRequestBody: LogEventRequestBody): CallResult<Unit> =
        remoteApiService.sendLogEvent(logEventRequestBody)
}
