/*
 * Builds the request-ad URL from its parameters once, at construction, and fetches it by GET. The
 * response data is mapped to a Campaign; error objects, unreadable bodies and transport failures
 * all become CallResult.Error through BaseWSRequest.
 */
package io.voodoo.ads.sdk.data.api.request

import io.voodoo.ads.sdk.URL_REQUEST_AD
import io.voodoo.ads.sdk.data.api.mapper.RequestAdMapper
import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.response.RequestAdResponse
import io.voodoo.ads.sdk.domain.model.Campaign
import okhttp3.OkHttpClient

/**
 * A response without data means no campaign for this request: success holding null.
 */
class RequestAdRequest(
    urlRequestAdParametersBuilder: UrlRequestAdParametersBuilder,
    okHttpClient: OkHttpClient
) : BaseWSRequest<RequestAdResponse.Data, Campaign>(
    urlRequestAdParametersBuilder.buildWithBase(URL_REQUEST_AD),
    RequestAdResponse::class.java,
    okHttpClient
) {
    /**
     * Runs only when data is present, so a response without data succeeds with null and no
     * Campaign.
     */
    override fun map(data: RequestAdResponse.Data) = RequestAdMapper.transform(data)
}
