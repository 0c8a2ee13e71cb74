/*
 * Helpers shared by the ad screen and network tests. Their @Before methods call resetSdk, and
 * waitFor is how those tests wait for work done on background threads.
 */
package io.voodoo.ads.sdk

import android.os.Looper
import io.voodoo.ads.sdk.service.manager.AdvertisingIdManager
import io.voodoo.ads.sdk.service.manager.CreativeCacheManager
import io.voodoo.ads.sdk.service.manager.LogEventReporter
import io.voodoo.ads.sdk.service.manager.PrefsManager
import io.voodoo.ads.sdk.service.manager.TrackerManager
import io.voodoo.ads.sdk.service.manager.VoodooAdsSDKManager
import io.voodoo.ads.sdk.service.servicelocator.ServiceLocator
import org.robolectric.Shadows.shadowOf

/**
 * The SDK's singletons outlive a test in Robolectric's sandbox, so each test starts them afresh.
 */
fun resetSdk() {
    // Each pair names a class and the static field holding its shared instance; that field is made
    // accessible and set to null.
    listOf(ServiceLocator.Companion::class.java to "instance", PrefsManager::class.java to "instance",
        TrackerManager.Companion::class.java to "instance", LogEventReporter::class.java to "instance",
        AdvertisingIdManager::class.java to "INSTANCE", CreativeCacheManager::class.java to "INSTANCE")
        .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    // The initialized flag is cleared as well, so a test starts with the SDK not initialized.
    VoodooAdsSDKManager.isInitialized = false
}

/** Runs the main looper, where callbacks arrive, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    // A condition that never holds fails the test after 20 s with an IllegalStateException from
    // check.
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round runs the queued main-looper work, then sleeps 50 ms so background threads can
        // progress before the condition is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
