/*
 * Reads and replaces the one stored StoreConfig, whose MSI plans are kept in the same row. The
 * calls suspend and run on the IO dispatcher.
 */
package com.fenlebex.android.repository.database.repository

import android.content.ContentValues
import android.database.Cursor

import com.fenlebex.android.repository.database.RepositoryDatabase
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class StoreConfigRepository @Inject constructor(private val database: RepositoryDatabase) {

    /**
     * The result is null when no config has been saved, because the table then has no row with id
     * 1.
     */
    suspend fun getStoreConfig(): StoreConfig? = withContext(Dispatchers.IO) {
        // The column order fixes the cursor indexes read below, 0 to 10, and use closes the cursor
        // also on the early null return.
        database.readableDatabase.rawQuery(
            "SELECT is_msi_enable, is_tips_enable, is_pinpad_enable, is_cash_back_enable, is_coupons_enable, " +
                "is_signature_enable, msi_3, msi_6, msi_9, msi_12, msi_18 FROM store_config WHERE id = 1",
            null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return@withContext null
            // The two NOT NULL flags read 0 as false and any other number as true, and the
            // nullable ones go through flag. Only msi_3 decides whether there is an MsiConfig,
            // which works because insertStoreConfig writes the five msi_ columns all NULL or all
            // set.
            StoreConfig(
                cursor.getInt(0) != 0,
                cursor.getInt(1) != 0,
                cursor.flag(2),
                cursor.flag(3),
                cursor.flag(4),
                cursor.flag(5),
                msiConfig = if (cursor.isNull(6)) null else MsiConfig(
                    cursor.getInt(6) != 0,
                    cursor.getInt(7) != 0,
                    cursor.getInt(8) != 0,
                    cursor.getInt(9) != 0,
                    cursor.getInt(10) != 0
                )
            )
        }
    }

    /**
     * This reads the whole row and returns null both when nothing is saved and when the saved
     * config has no MSI plans.
     */
    suspend fun getMsiConfig(): MsiConfig? = getStoreConfig()?.msiConfig

    /**
     * replaceOrThrow is INSERT OR REPLACE. With id fixed at 1, a second save deletes the old row
     * and writes this one, so fields left null overwrite earlier values with NULL.
     */
    suspend fun insertStoreConfig(config: StoreConfig) {
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("id", 1)
                put("is_msi_enable", config.isMsiEnable)
                put("is_tips_enable", config.isTipsEnable)
                put("is_pinpad_enable", config.isPinpadEnable)
                put("is_cash_back_enable", config.isCashBackEnable)
                put("is_coupons_enable", config.isCouponsEnable)
                put("is_signature_enable", config.isSignatureEnable)
                // A config without MsiConfig writes NULL in all five msi_ columns.
                put("msi_3", config.msiConfig?.is3MonthsEnable)
                put("msi_6", config.msiConfig?.is6MonthsEnable)
                put("msi_9", config.msiConfig?.is9MonthsEnable)
                put("msi_12", config.msiConfig?.is12MonthsEnable)
                put("msi_18", config.msiConfig?.is18MonthsEnable)
            }
            database.writableDatabase.replaceOrThrow("store_config", null, values)
        }
    }

    /**
     * NULL gives null, 0 gives false and any other number gives true, so 1 gives true.
     */
    private fun Cursor.flag(index: Int): Boolean? = if (isNull(index)) null else getInt(index) != 0
}
