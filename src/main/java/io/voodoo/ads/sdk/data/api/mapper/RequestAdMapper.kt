/*
 * Converts a parsed ad-request response into the domain Campaign, replacing absent optional parts
 * with empty or zero defaults. transform copies the campaign, placement, bid and transaction
 * fields directly and reads publisher and advertiser through safe calls. It hands the creative and
 * tracking events to the extension functions below. On the creative path, each scene's assets are
 * mapped with the scene type stamped onto them, asset and click types are resolved through
 * AssetType.fromId, and each scene's guaranteed duration is capped by its video. Nothing is
 * cached, so every call builds a fresh Campaign.
 */
package io.voodoo.ads.sdk.data.api.mapper

import io.voodoo.ads.sdk.data.api.response.RequestAdResponse
import io.voodoo.ads.sdk.domain.model.Campaign

internal object RequestAdMapper {

    /**
     * Publisher and advertiser may be absent in the response, in which case their id and name
     * fields on the Campaign are null.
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

/**
 * A null list becomes an empty list, so Campaign always receives a non-null trackingEvents list;
 * each event keeps its URL list as given.
 */
internal fun List<RequestAdResponse.Data.TrackingEvent>?.transformTrackingEvents(): List<Campaign.TrackingEvent> =
    this?.map { trackingEvent -> Campaign.TrackingEvent(trackingEvent.event, trackingEvent.urls) } ?: emptyList()

internal fun RequestAdResponse.Data.Creative.transformCreative(): Campaign.Creative {
    return Campaign.Creative(
        id = this.id,
        main = this.main.transformScene(Campaign.Creative.SceneType.MAIN),
        end = this.end.transformScene(Campaign.Creative.SceneType.END),
        click = this.click.let {
            Campaign.Creative.Click(
                type = Campaign.Creative.AssetType.fromId(it.type),
                url = it.url
            )
        }
    )
}

/**
 * A missing scene still yields a Scene, with no assets and a guaranteed duration of 0, so Creative
 * always has both main and end.
 */
private fun RequestAdResponse.Data.Creative.Scene?.transformScene(sceneType: Campaign.Creative.SceneType): Campaign.Creative.Scene =
    Campaign.Creative.Scene(
        sceneType = sceneType,
        assets = this?.assets.transformAssets(sceneType),
        guaranteedDuration = this.transformGuaranteedDuration()
    )

// The guaranteed duration is capped at the duration of the scene's video, if that is shorter.
private fun RequestAdResponse.Data.Creative.Scene?.transformGuaranteedDuration(): Int {
    // Only the first asset whose type id equals the VIDEO id is considered; any later videos in
    // the scene are ignored.
    val video = this?.assets?.firstOrNull { asset -> asset.type == Campaign.Creative.AssetType.VIDEO.id }
    val guaranteedDuration = this?.guaranteedDuration ?: 0
    // Example: guaranteed 15 with video duration 10 gives 10; video 20 gives 15; a video without a
    // duration or no video gives 15; a null scene gives 0.
    return video?.duration?.takeIf { it < guaranteedDuration } ?: guaranteedDuration
}

/**
 * A null asset list maps to an empty list, and every asset records the scene type it came from.
 */
private fun List<RequestAdResponse.Data.Creative.Scene.Asset>?.transformAssets(sceneType: Campaign.Creative.SceneType): List<Campaign.Creative.Scene.Asset> =
    this?.map {
        Campaign.Creative.Scene.Asset(
            name = it.name,
            position = it.position,
            type = Campaign.Creative.AssetType.fromId(it.type),
            url = it.url,
            sceneType = sceneType
        )
    } ?: emptyList()
