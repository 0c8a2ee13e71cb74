/*
 * Opens the writable SDK database on first access and hands it out, or null when opening throws.
 */
package io.voodoo.ads.sdk.data.module

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import io.voodoo.ads.sdk.data.db.DatabaseFactory

/**
 * Default implementation of [DatabaseModule]
 */
internal class DatabaseModuleImpl(context: Context) : DatabaseModule {

    override val database: SQLiteDatabase? by lazy {
        try {
            DatabaseFactory(context).writableDatabase
        } catch (e: Exception) {
            // A failed open is cached as null too, so later reads do not retry.
            null
        }
    }

}
