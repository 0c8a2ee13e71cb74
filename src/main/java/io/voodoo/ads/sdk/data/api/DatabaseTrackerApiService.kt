/*
 * Keeps pending trackers as rows of an SQLite table, under the same local store contract as the
 * in-memory cache. putPendingTracker flattens a tracker into one row, with its URL or body sharing
 * a single data column. getPendingTrackers reads every row back, earliest expiration first, and
 * rebuilds each tracker by request type. removePendingTracker deletes by row id, so it needs a
 * tracker read back from the table. Every database error is logged and swallowed, so it gives an
 * empty or partial list or a silent no-op.
 */
package io.voodoo.ads.sdk.data.api

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import io.voodoo.ads.sdk.data.db.DatabaseConstants.PendingTrackerEntry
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
            db.query(
                PendingTrackerEntry.TABLE_NAME,
                DEFAULT_PROJECTION,
                null,
                null,
                null,
                null,
                "${PendingTrackerEntry.COLUMN_EXPIRATION} ASC"
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // The enum name written by putPendingTracker is turned back into a RequestType
                    // here.
                    val requestType = RequestType.get(
                        cursor.getString(
                            cursor.getColumnIndexOrThrow(
                                PendingTrackerEntry.COLUMN_REQUEST_TYPE
                            )
                        )
                    )
                    val data = cursor.getString(
                        cursor.getColumnIndexOrThrow(PendingTrackerEntry.COLUMN_DATA)
                    )
                    val id = cursor.getLong(
                        cursor.getColumnIndexOrThrow(BaseColumns._ID)
                    )
                    // At most one of url and body is filled: a GET row gives its data as url, a
                    // POST row gives it as body, and any other type leaves both null.
                    val url = if (requestType == RequestType.GET) data else null
                    val body = if (requestType == RequestType.POST) data else null
                    val className = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            PendingTrackerEntry.COLUMN_CLASS
                        )
                    )
                    val expiration = cursor.getLong(
                        cursor.getColumnIndexOrThrow(
                            PendingTrackerEntry.COLUMN_EXPIRATION
                        )
                    )
                    // The id comes from the row's _ID, which is the value removePendingTracker
                    // matches when deleting.
                    result += PendingTracker(id, url, body, className, expiration, requestType)
                }
            }
        } catch (e: Exception) {
            // A failure partway through the loop keeps the rows already added, so callers may get
            // a partial list instead of an error.
            Logger.e(TAG, e)
        }

        return result
    }

    override fun putPendingTracker(pendingTracker: PendingTracker) {
        try {
            val values = ContentValues().apply {
                // GET trackers store their url and every other type stores its body, but reading
                // only restores body for POST rows.
                put(
                    PendingTrackerEntry.COLUMN_DATA,
                    if (pendingTracker.requestType == RequestType.GET) {
                        pendingTracker.url
                    } else {
                        pendingTracker.body
                    }
                )
                put(
                    PendingTrackerEntry.COLUMN_CLASS,
                    pendingTracker.className
                )
                put(
                    PendingTrackerEntry.COLUMN_EXPIRATION,
                    pendingTracker.expiration
                )
                put(
                    PendingTrackerEntry.COLUMN_REQUEST_TYPE,
                    pendingTracker.requestType.name
                )
            }
            // The row id that insert returns is discarded, so the tracker passed in keeps its old
            // id and cannot be removed with it.
            db.insert(PendingTrackerEntry.TABLE_NAME, null, values)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    override fun removePendingTracker(pendingTracker: PendingTracker) {
        try {
            // The id is bound as a selection argument, not concatenated into the SQL.
            val selection = "${BaseColumns._ID} = ?"
            val selectionArgs = arrayOf(pendingTracker.id.toString())
            db.delete(PendingTrackerEntry.TABLE_NAME, selection, selectionArgs)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    companion object {
        private const val TAG = "DatabaseTrackerApiService"
        /**
         * Each column here is looked up with getColumnIndexOrThrow while reading; dropping one
         * makes that lookup throw, and the read ends early with a partial list.
         */
        private val DEFAULT_PROJECTION = arrayOf(
            BaseColumns._ID,
            PendingTrackerEntry.COLUMN_DATA,
            PendingTrackerEntry.COLUMN_CLASS,
            PendingTrackerEntry.COLUMN_EXPIRATION,
            PendingTrackerEntry.COLUMN_REQUEST_TYPE
        )
    }
}
