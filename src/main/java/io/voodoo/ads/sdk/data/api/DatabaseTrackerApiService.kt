package io.voodoo.ads.sdk.data.api

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import io.voodoo.ads.sdk.domain.model.PendingTracker
import io.voodoo.ads.sdk.domain.model.RequestType
import io.voodoo.ads.sdk.shared.Logger

/**
 * Storage manipulation using the database
 */
class DatabaseTrackerApiService(private val db: SQLiteDatabase): LocalTrackerApiService {

    override fun getPendingTrackers(): List<PendingTracker> {
        val result = ArrayList<PendingTracker>()
        try {
            // Rows come back earliest expiration first. If any row fails to read, the rows already
            // collected are still returned.
            db.query(
                "PT",
                DEFAULT_PROJECTION,
                null,
                null,
                null,
                null,
                "expiration ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    val requestType = RequestType.get(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                "requestType"
                            )
                        )
                    )
                    val data = cursor.getString(
                        cursor.getColumnIndexOrThrow("data")
                    )
                    // This _id is the key removePendingTracker deletes by, so trackers must be
                    // removed using the instance read here.
                    val id = cursor.getLong(
                        cursor.getColumnIndexOrThrow("_id")
                    )
                    // The single data column holds the URL for GET and the body for POST; any
                    // other type leaves both null.
                    val url = if (requestType == RequestType.GET) data else null
                    val body = if (requestType == RequestType.POST) data else null
                    val className = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            "class"
                        )
                    )
                    val expiration = cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                            "expiration"
                        )
                    )
                    result += PendingTracker(id, url, body, className, expiration, requestType)
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }

        return result
    }

    override fun putPendingTracker(pendingTracker: PendingTracker) {
        try {
            val values = ContentValues().apply {
                put(
                    "data",
                    if (pendingTracker.requestType == RequestType.GET) {
                        pendingTracker.url
                    } else {
                        pendingTracker.body
                    }
                )
                put(
                    "class",
                    pendingTracker.className
                )
                put(
                    "expiration",
                    pendingTracker.expiration
                )
                put(
                    "requestType",
                    pendingTracker.requestType.name
                )
            }
            // pendingTracker.id is not written; the row's _id comes from the table and is what a
            // later read returns.
            db.insert("PT", null, values)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    override fun removePendingTracker(pendingTracker: PendingTracker) {
        try {
            // The id is passed as a bound argument, so it is never spliced into the SQL text.
            val selection = "_id = ?"
            val selectionArgs = arrayOf(pendingTracker.id.toString())
            db.delete("PT", selection, selectionArgs)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    companion object {
        private const val TAG = "DatabaseTrackerApiService"
        /**
         * These names must match the columns read below; getColumnIndexOrThrow throws on a missing
         * column and ends the read.
         */
        private val DEFAULT_PROJECTION = arrayOf(
            "_id",
            "data",
            "class",
            "expiration",
            "requestType"
        )
    }
}
