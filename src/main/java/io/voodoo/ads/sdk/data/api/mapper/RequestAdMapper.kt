package io.voodoo.ads.sdk.data.api.mapper

import io.voodoo.ads.sdk.data.api.response.RequestAdResponse
import io.voodoo.ads.sdk.domain.model.Campaign

internal object RequestAdMapper {

    /**
     * Maps one ad response entry to a Campaign. A missing publisher or advertiser leaves its
     * fields null, and missing tracking events become an empty list.
     */
    fun transform(campaignResponseData: RequestAdResponse.Data) = Campaign(
        code = campaignResponseData.campaign.code,
        bundleId = campaignResponseData.campaign.bundleId,
        bid = campaignResponseData.bid,
        name = campaignResponseData.campaign.name,
        format = campaignResponseData.placement.format,
        publisherId = campaignResponseData.publisher?.id,
        publisherName = campaignResponseData.publisher?.name,
        advertiserId = campaignResponseData.advertiser?.id,
        transactionId = campaignResponseData.transactionId,
        creative = campaignResponseData.creative.transformCreative(),
        trackingEvents = campaignResponseData.trackingEvents.transformTrackingEvents(),
        countryCode = campaignResponseData.countryCode
    )
}
