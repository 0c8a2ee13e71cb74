package io.voodoo.ads.sdk.data.api.mapper

import io.voodoo.ads.sdk.data.api.response.RequestAdResponse
import io.voodoo.ads.sdk.domain.model.Campaign

internal object RequestAdMapper {

    /**
     * Maps one ad response entry to a Campaign. A missing publisher or advertiser leaves its
     * fields null, and missing tracking events become an empty list.
     */
    fun transform(campaignResponseData: RequestAdResponse.Data) = Campaign(
        campaignCode = campaignResponseData.campaign.code,
        campaignBundleId = campaignResponseData.campaign.bundleId,
        campaignBid = campaignResponseData.bid,
        campaignName = campaignResponseData.campaign.name,
        placementFormat = campaignResponseData.placement.format,
        publisherId = campaignResponseData.publisher?.id,
        publisherName = campaignResponseData.publisher?.name,
        advertiserId = campaignResponseData.advertiser?.id,
        transactionId = campaignResponseData.transactionId,
        creative = campaignResponseData.creative.transformCreative(),
        trackingEvents = campaignResponseData.trackingEvents.transformTrackingEvents(),
        country = campaignResponseData.countryCode
    )
}
