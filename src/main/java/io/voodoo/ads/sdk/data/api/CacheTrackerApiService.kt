package io.voodoo.ads.sdk.data.api

import android.util.LruCache
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.shared.Logger

/**
 * Storage manipulation using cache
 *
 * Default size is [MAX_CACHE_SIZE]
 */
class CacheTrackerApiService(
    val cache: LruCache<Long, PendingTracker> = LruCache(MAX_CACHE_SIZE)
): LocalTrackerApiService {

    override fun getPendingTrackers(): List<PendingTracker> {
        val result = ArrayList<PendingTracker>()
        try {
            // The snapshot is a copy, so sorting never touches the live cache; the earliest
            // expiration comes first.
            result.addAll(cache.snapshot().values.sortedBy { it.expiration })
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
        return result
    }

    override fun putPendingTracker(pendingTracker: PendingTracker) {
        try {
            // The id is overwritten with the current time in milliseconds, moved past any key
            // already taken, and becomes the cache key that removePendingTracker looks up.
            synchronized(cache) {
                pendingTracker.id = System.currentTimeMillis()
                while (cache.get(pendingTracker.id) != null) pendingTracker.id++
                cache.put(pendingTracker.id, pendingTracker)
            }
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    override fun removePendingTracker(pendingTracker: PendingTracker) {
        try {
            cache.remove(pendingTracker.id)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    companion object {
        /**
         * LruCache counts entries by default, so beyond 128 trackers the least recently used is
         * evicted.
         */
        private const val MAX_CACHE_SIZE = 128
        private const val TAG = "CacheTrackerApiService"
    }
}
