/*
 * Reads and replaces the one stored StoreUser. The calls suspend and run on the IO dispatcher.
 */
package com.fenlebex.android.repository.database.repository

import android.content.ContentValues

import com.fenlebex.android.repository.database.RepositoryDatabase
import com.fenlebex.android.repository.database.entities.StoreUser

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class StoreUserRepository @Inject constructor(private val database: RepositoryDatabase) {

    /**
     * The result is null until insertStoreUser has saved a row with id 1, and use closes the
     * cursor also on that early return.
     */
    suspend fun getStoreUser(): StoreUser? = withContext(Dispatchers.IO) {
        database.readableDatabase.rawQuery(
            "SELECT store_id, store_branch_id, apikey, jwt FROM store_user WHERE id = 1", null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return@withContext null
            // apikey is NOT NULL and is read as it is; jwt is the only nullable column and is
            // checked with isNull first.
            StoreUser(
                storeId = cursor.getLong(0),
                storeBranchId = cursor.getLong(1),
                apikey = cursor.getString(2),
                jwt = if (cursor.isNull(3)) null else cursor.getString(3)
            )
        }
    }

    /**
     * This replaces the single row, so the previous credentials, the JWT included, are gone after
     * the call, and a null jwt is written as NULL.
     */
    suspend fun insertStoreUser(user: StoreUser) {
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("id", 1)
                put("store_id", user.storeId)
                put("store_branch_id", user.storeBranchId)
                put("apikey", user.apikey)
                put("jwt", user.jwt)
            }
            // A rejected row throws SQLException instead of returning -1.
            database.writableDatabase.replaceOrThrow("store_user", null, values)
        }
    }
}
