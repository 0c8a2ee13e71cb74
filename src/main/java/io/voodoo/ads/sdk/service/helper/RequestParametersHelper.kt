/*
 * Builds the parameter builders for two server calls from the SDK manager, the app context and
 * device build info. The sync builder takes app identity, locale, device model, OS level and SDK
 * version. The ad-request builder adds placement, zone, connectivity, orientation, device type,
 * advertising identifiers and consent flags. Both read Build.MODEL and the integer
 * Build.VERSION.SDK_INT directly, so their device fields agree within any run.
 */
package io.voodoo.ads.sdk.service.helper

import android.content.Context
import android.os.Build
import io.voodoo.ads.sdk.data.api.paramater.UrlRequestAdParametersBuilder
import io.voodoo.ads.sdk.data.api.paramater.UrlSyncParametersBuilder
import io.voodoo.ads.sdk.domain.model.AdvertisingInfo
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.deviceType
import io.voodoo.ads.sdk.service.utils.getConnectivity
import io.voodoo.ads.sdk.service.utils.locale
import io.voodoo.ads.sdk.service.utils.orientationString

internal object RequestParametersHelper {

    /**
     * Reads the manager's values at each call, so a builder reflects the settings at the moment it
     * is created rather than at any earlier point.
     */
    fun createSyncParametersBuilder(context: Context, sdkManager: SDKManager) =
        UrlSyncParametersBuilder(
            appName = sdkManager.appName,
            bundleId = sdkManager.appBundleId,
            publisherId = sdkManager.publisherId,
            platform = Constants.ANDROID_PLATFORM,
            locale = context.locale(),
            deviceModel = Build.MODEL,
            osVersion = Build.VERSION.SDK_INT,
            sdkVersion = sdkManager.sdkVersion
        )

    /**
     * sourceId is filled from the app bundle id, the same value the sync builder sends as
     * bundleId. A null zoneId is passed through unchanged. Advertising fields come from the
     * caller's AdvertisingInfo, while the consent flags come from the manager.
     */
    fun createRequestAdParametersBuilder(
        context: Context,
        sdkManager: SDKManager,
        placementFormat: PlacementFormat,
        zoneId: String?,
        advertisingInfo: AdvertisingInfo
    ) =
        UrlRequestAdParametersBuilder(
            sourceId = sdkManager.appBundleId,
            adPlacement = placementFormat.type,
            zoneId = zoneId,
            platform = Constants.ANDROID_PLATFORM,
            locale = context.locale(),
            connectivity = context.getConnectivity(),
            deviceModel = Build.MODEL,
            osVersion = Build.VERSION.SDK_INT,
            sdkVersion = sdkManager.sdkVersion,
            orientation = context.orientationString(),
            deviceType = context.deviceType(),
            advertisingId = advertisingInfo.advertisingId,
            openIDFA = advertisingInfo.openIDFA,
            deviceUuid = advertisingInfo.deviceUuid,
            isLimitAdTracking = advertisingInfo.limitAdTracking,
            gdprApplicable = sdkManager.isGDPRApplicable,
            consent = sdkManager.hasUserConsent
        )

}
