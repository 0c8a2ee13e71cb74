/*
 * Contract for SDK-wide state: app identity, settings, GDPR consent flags, initialization and
 * verbosity flags, plus a stop hook.
 */
package io.voodoo.ads.sdk.service.interfaces

import android.content.Context

import io.voodoo.ads.sdk.domain.model.AppSettings

interface SDKManager {

    val appBundleId: String

    val appName: String

    val appVersion: String

    val appSettings: AppSettings

    val publisherId: String

    /**
     * GDPR
     */
    var hasUserConsent: Boolean

    var isGDPRApplicable: Boolean

    /**
     * Collection is allowed when GDPR does not apply, or when it applies and the user consented.
     */
    val canCollectUserInfo: Boolean
        get() = !isGDPRApplicable || hasUserConsent

    val isSDKActive: Boolean
        get() = appSettings.isActive

    val sdkName: String

    val sdkVersion: String

    var isInitialized: Boolean

    var isVerbose: Boolean

    fun stopSDK(context: Context)
}
