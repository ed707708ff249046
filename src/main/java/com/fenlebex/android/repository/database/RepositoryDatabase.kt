/*
 * The SQLite database that keeps the repository's data on the device: the store user and the store
 * config (one row each), and the append-only log and transaction-log records. The Hilt module below
 * gives the application one instance.
 */
package com.fenlebex.android.repository.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * SQLiteOpenHelper opens the file lazily: the first readableDatabase or writableDatabase call,
 * which the repositories make on the IO dispatcher, creates the file and runs onCreate when it
 * does not exist yet.
 */
class RepositoryDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // The single-row tables pin their id to 1, so an insert replaces the row.
        db.execSQL(
            "CREATE TABLE store_user (id INTEGER PRIMARY KEY CHECK (id = 1), store_id INTEGER NOT NULL, " +
                "store_branch_id INTEGER NOT NULL, apikey TEXT NOT NULL, jwt TEXT)"
        )
        // The flags are INTEGER 0 or 1. The four optional flags and the five msi_ columns allow
        // NULL, which StoreConfigRepository reads back as null. The msi_ columns are all NULL
        // together when no MsiConfig was saved.
        db.execSQL(
            "CREATE TABLE store_config (id INTEGER PRIMARY KEY CHECK (id = 1), is_msi_enable INTEGER NOT NULL, " +
                "is_tips_enable INTEGER NOT NULL, is_pinpad_enable INTEGER, is_cash_back_enable INTEGER, " +
                "is_coupons_enable INTEGER, is_signature_enable INTEGER, msi_3 INTEGER, msi_6 INTEGER, " +
                "msi_9 INTEGER, msi_12 INTEGER, msi_18 INTEGER)"
        )
        // AUTOINCREMENT never reuses an id, so the ids follow insertion order. Every column is NOT
        // NULL, so each LogEntity field must be filled.
        db.execSQL(
            "CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, control_number TEXT NOT NULL, " +
                "device_name TEXT NOT NULL, device_os_version TEXT NOT NULL, application_version TEXT NOT NULL, " +
                "application_name TEXT NOT NULL, type_log TEXT NOT NULL, serial_number TEXT NOT NULL, " +
                "store_id INTEGER NOT NULL, store_branch_id INTEGER NOT NULL, user_id TEXT NOT NULL, " +
                "uploaded INTEGER NOT NULL, init_date TEXT NOT NULL, end_date TEXT NOT NULL, " +
                "date_time_created INTEGER NOT NULL, log_name TEXT NOT NULL)"
        )
        // Rows are linked to log only by an equal control_number value; there is no foreign key.
        db.execSQL(
            "CREATE TABLE transaction_log (id INTEGER PRIMARY KEY AUTOINCREMENT, control_number TEXT NOT NULL, " +
                "amount TEXT NOT NULL, date INTEGER NOT NULL, trans_type TEXT NOT NULL, last_four_digits TEXT NOT NULL, " +
                "bin TEXT NOT NULL, movement_type TEXT NOT NULL, reference_number TEXT NOT NULL, " +
                "response_code TEXT NOT NULL)"
        )
    }

    /**
     * This runs only when VERSION is raised above the version stored in the file, and it changes
     * nothing, so the tables keep the shape onCreate gave them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        const val NAME = "fenlebex_repository.db"
        const val VERSION = 1
    }
}

@Module
@InstallIn(SingletonComponent::class)
object RepositoryDatabaseModule {
    /**
     * The helper keeps the application context, not an activity's, for the life of the process.
     */
    @Provides
    @Singleton
    fun provideRepositoryDatabase(@ApplicationContext context: Context): RepositoryDatabase =
        RepositoryDatabase(context)
}
