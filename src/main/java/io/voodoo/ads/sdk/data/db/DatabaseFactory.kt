/*
 * Creates and opens the SDK's local SQLite database, which has one table for pending tracker rows
 * built from the names in DatabaseConstants. SQLiteOpenHelper calls onCreate once, when the
 * database file does not exist yet. It calls onUpgrade when DATABASE_VERSION is higher than the
 * stored version.
 */
package io.voodoo.ads.sdk.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class DatabaseFactory(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "VoodooAds.db"
        /**
         * _ID is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one.
         */
        private const val CREATE_TABLE = "CREATE TABLE ${DatabaseConstants.PendingTrackerEntry.TABLE_NAME} " +
                "(" +
                "${BaseColumns._ID} INTEGER PRIMARY KEY," +
                "${DatabaseConstants.PendingTrackerEntry.COLUMN_DATA} TEXT," +
                "${DatabaseConstants.PendingTrackerEntry.COLUMN_CLASS} TEXT," +
                "${DatabaseConstants.PendingTrackerEntry.COLUMN_EXPIRATION} INTEGER," +
                "${DatabaseConstants.PendingTrackerEntry.COLUMN_REQUEST_TYPE} TEXT" +
                ")"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(CREATE_TABLE)
    }

    /**
     * Leaves the existing table and rows untouched, so raising DATABASE_VERSION alone changes no
     * schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        //Nothing to do
    }
}
