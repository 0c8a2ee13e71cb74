/*
 * Context helpers that read device and app state (connectivity, orientation, locale, app label and
 * version, manifest metadata) and launch outside activities. Links flow from openExternalLink to
 * openAppOnStore for store links, or straight to startExternalIntent, which adds task flags and
 * starts the activity. Most helpers catch exceptions and return a default or do nothing, while
 * getApplicationMetaData rethrows. safeLet and safeAction are inline wrappers for a two-value null
 * check and a logged, swallowed failure.
 */
package io.voodoo.ads.sdk.service.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View

import io.voodoo.ads.sdk.R
import io.voodoo.ads.sdk.shared.Logger

import java.util.Locale

fun Context.isConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // A missing manager or no active network both give false.
    return manager?.activeNetworkInfo?.isConnected ?: false
}

fun Context.orientation(): Int {
    return resources.configuration.orientation
}

fun Context.orientationString(): String {
    // Any orientation other than landscape, including undefined, is reported as "portrait".
    return if (orientation() == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
}

fun Context.locale(): Locale? {
    // From API 24 the first entry of the locale list is used; older versions read the single
    // locale field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales.get(0)
    } else {
        resources.configuration.locale
    }
}

fun Context.appName(): String {
    val labelRes = applicationInfo.labelRes
    // Falls back to the package name when there is no label resource (id 0) or the label resolves
    // to an empty string.
    return if (labelRes == 0 || getString(labelRes).isEmpty()) packageName else getString(labelRes)
}

fun Context.appVersion(): String? {
    return try {
        // The returned version name can be null; only a failed lookup gives "unknown".
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        Constants.UNKNOWN_VALUE
    }
}

fun Context.deviceType(): String {
    return getString(R.string.va__device_type)
}

fun Context.getApplicationMetaData(key: String): String {
    return try {
        val bundle: Bundle? = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)?.metaData
        val value = bundle?.get(key)?.toString()
        // A null or empty value throws here, and the catch below wraps it, so callers always get a
        // RuntimeException naming the publisher id key whatever key was requested.
        if (value.isNullOrEmpty()) throw RuntimeException("Missing required ${Constants.VOODOOADS_PUBLISHER_ID}")
        value

    } catch (e: Exception) {
        throw RuntimeException(
            "Missing required ${Constants.VOODOOADS_PUBLISHER_ID}",
            e
        )
    }
}

fun Context.getConnectivity(): String {
    try {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val netInfo = manager?.activeNetworkInfo
        if (netInfo != null) {
            val typeName = netInfo.typeName
            return if (typeName != null && !typeName.isBlank()) {
                // An exact "WIFI" is returned as is; any other type is mapped by the telephony
                // network type used as an index into NETWORK_TYPE, e.g. 13 gives "LTE", while an
                // index of 16 or more gives "UNKNOWN".
                if (typeName.compareTo("WIFI") == 0) {
                    typeName
                } else {
                    val tm = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    if (tm != null && tm.networkType < Constants.NETWORK_TYPE.size) {
                        Constants.NETWORK_TYPE[tm.networkType]
                    } else {
                        Constants.NETWORK_TYPE[0]
                    }
                }
            } else {
                Constants.NETWORK_TYPE[0]
            }
        }
    } catch (e: Exception) { }
    // Reached when there is no active network or any step threw.
    return Constants.NETWORK_TYPE[0]
}

fun Context.openExternalLink(link: String) {
    try {
        val url = Uri.parse(link)
        val appId = url.getQueryParameter("id")

        if (appId != null) {
            val host = url.host
            val scheme = url.scheme
            if (("play.google.com" == host) || "market.android.com" == host || "market" == scheme) {
                openAppOnStore(appId)
                return
            }
        }
        startExternalIntent(Intent(Intent.ACTION_VIEW, url))
    } catch (e: Exception) { }
}

fun Context.openAppOnStore(appId: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
        val packageManager: PackageManager = packageManager
        var validStore = false

        // Pinning the component to the first matching activity from the com.android.vending
        // package sends the intent to that app; if none matches, a web details URL is opened
        // instead.
        for (info in packageManager.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                intent.component = ComponentName(
                    info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name
                )
                validStore = true
                break
            }
        }

        val finalIntent = if (!validStore) {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appId")
            )
        } else {
            intent
        }
        startExternalIntent(finalIntent)
    } catch (e: Exception) { }
}

fun Context.startExternalIntent(intent: Intent) {
    try {
        // NEW_TASK lets a non-Activity Context start the activity; failures such as no handler are
        // swallowed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    } catch (e: Exception) {
    }
}

fun Activity.hideNavigationUI() {
    window.decorView
    // These flags replace any visibility flags already set on the decor view.
    val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE)

    window.decorView.systemUiVisibility = uiOptions
}

inline fun <T1: Any, T2: Any, R: Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2)->R?): R? {
    // The block runs only when both values are non-null, so a null result can mean either a null
    // input or a null block result.
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

inline fun safeAction(tag: String, block: () -> Unit) {
    try {
        block.invoke()
    } catch (e: Exception) {
        // Exceptions are logged under the tag and not rethrown; throwables that are not Exceptions
        // still propagate.
        Logger.e(tag, e)
    }
}
