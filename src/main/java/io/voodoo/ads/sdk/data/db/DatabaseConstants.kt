/*
 * Holds the table and column names for pending tracker rows, which DatabaseFactory uses to build
 * its schema.
 */
package io.voodoo.ads.sdk.data.db

import android.provider.BaseColumns

object DatabaseConstants {

    object PendingTrackerEntry : BaseColumns {
        const val TABLE_NAME = "PT"
        const val COLUMN_DATA = "data"
        const val COLUMN_CLASS = "class"
        const val COLUMN_EXPIRATION = "expiration"
        const val COLUMN_REQUEST_TYPE = "requestType"
    }

}
