package io.voodoo.ads.sdk.data.module

import android.database.sqlite.SQLiteDatabase

/**
 * A module providing access to the database
 */
interface DatabaseModule {

    /**
     * The SQLiteDatabase or NULL if an error occurred
     */
    val database: SQLiteDatabase?

}
