/*
 * Process-wide SDK entry point. initialize runs once: it sets up the service locator, stores
 * consent flags and the app's identity read from the Android context, and marks the SDK
 * initialized before starting a config request. The create functions build ads that point back to
 * this manager and register them by id. After initialization, activity follows
 * appSettings.isActive, which stopSDK clears.
 */
package io.voodoo.ads.sdk.service.manager

import android.content.Context

import io.voodoo.ads.sdk.domain.model.AppSettings
import io.voodoo.ads.sdk.domain.model.PlacementFormat
import io.voodoo.ads.sdk.service.ad.VABannerAd
import io.voodoo.ads.sdk.service.ad.VABaseAd
import io.voodoo.ads.sdk.service.ad.VAFullScreenAd
import io.voodoo.ads.sdk.service.controller.request.ConfigController
import io.voodoo.ads.sdk.service.interfaces.SDKManager
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsBannerAd
import io.voodoo.ads.sdk.service.interfaces.VoodooAdsFullScreenAd
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import io.voodoo.ads.sdk.service.utils.Constants
import io.voodoo.ads.sdk.service.utils.appName
import io.voodoo.ads.sdk.service.utils.appVersion
import io.voodoo.ads.sdk.service.utils.getApplicationMetaData

object VoodooAdsSDKManager : SDKManager {

    override lateinit var appSettings: AppSettings
    override val sdkVersion = "3.2.2"
    override val sdkName = "VoodooAds"
    override var isVerbose = false
    override var isGDPRApplicable = false
    override var hasUserConsent = false
    override lateinit var appName : String
    override lateinit var appBundleId : String
    override lateinit var appVersion : String
    override lateinit var publisherId : String
    override var isInitialized = false

    override val canCollectUserInfo: Boolean
        get() {
            // Collection is allowed when GDPR does not apply at all, or when it applies and
            // consent was given; isGDPRApplicable=true with hasUserConsent=false is the only case
            // yielding false.
            return !isGDPRApplicable || hasUserConsent
        }

    /**
     * Before initialize (appSettings is lateinit and not assigned yet) the SDK is not disabled, so
     * a request then reports it as uninitialized.
     */
    override val isSDKActive: Boolean
        get() = !isInitialized || appSettings.isActive

    @JvmOverloads
    fun initialize(context: Context, isGDPRApplicable : Boolean = true, hasUserConsent : Boolean = false) {
        // Later calls do nothing, so their consent arguments are ignored; the flags can still be
        // changed through the var properties.
        if (!isInitialized) {
            val applicationContext = context.applicationContext
            ServiceLocator.instance().init(applicationContext)
            appSettings = AppSettings()
            this.isGDPRApplicable = isGDPRApplicable
            this.hasUserConsent = hasUserConsent
            appBundleId = applicationContext.packageName
            appName = applicationContext.appName()
            // A null version from the context falls back to Constants.UNKNOWN_VALUE, so appVersion
            // is always assigned.
            appVersion = applicationContext.appVersion() ?: Constants.UNKNOWN_VALUE
            publisherId = applicationContext.getApplicationMetaData(Constants.VOODOOADS_PUBLISHER_ID)
            // From here on isSDKActive reads appSettings, which is already assigned above.
            isInitialized = true

            // Runs only after every lateinit field is assigned.
            ConfigController().execute(applicationContext)
        }
    }

    /**
     * Every ad created here, by id, so that the ad screen finds the ad it was started for.
     */
    internal val ads = HashMap<String, VABaseAd>()

    /**
     * Creates an interstitial or rewarded ad.
     */
    @JvmOverloads
    fun createFullScreenAd(context: Context, placementFormat: PlacementFormat, zoneId: String? = null): VoodooAdsFullScreenAd =
        VAFullScreenAd(context.applicationContext, VABaseAd.buildId(placementFormat, zoneId), placementFormat, zoneId, this)
            .also { ads[it.id] = it }

    /**
     * Uses the same buildId scheme as full-screen ads. A second banner with the same zoneId gets
     * the same id and replaces the earlier entry in ads. Unlike full-screen ads, this passes the
     * caller's context rather than its application context.
     */
    @JvmOverloads
    fun createBannerAd(context: Context, zoneId: String? = null): VoodooAdsBannerAd =
        VABannerAd(context, VABaseAd.buildId(PlacementFormat.BANNER, zoneId), PlacementFormat.BANNER, zoneId, this)
            .also { ads[it.id] = it }

    override fun stopSDK(context: Context) {
        // appSettings is lateinit, so calling this before initialize throws
        // UninitializedPropertyAccessException.
        appSettings.isActive = false
    }
}
