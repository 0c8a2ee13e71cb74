/*
 * Builds the sync URL from its parameters once, at construction, fetches it by GET and maps the
 * response's data block to SyncData; a response without data succeeds with null.
 */
package io.voodoo.ads.sdk.data.api.request

import io.voodoo.ads.sdk.URL_SYNC
import io.voodoo.ads.sdk.data.api.mapper.SyncMapper
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.data.api.response.SyncResponse
import io.voodoo.ads.sdk.domain.model.SyncData
import okhttp3.OkHttpClient

class SyncRequest(
    urlSyncParametersBuilder: UrlSyncParametersBuilder,
    okHttpClient: OkHttpClient
) : BaseWSRequest<SyncResponse.Data, SyncData>(
    urlSyncParametersBuilder.buildWithBase(URL_SYNC),
    SyncResponse::class.java,
    okHttpClient
) {
    override fun map(data: SyncResponse.Data) = SyncMapper.transform(data)
}
