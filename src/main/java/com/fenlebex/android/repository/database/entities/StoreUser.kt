/*
 * The terminal's store credentials, saved after activation: the store and branch ids, the API key
 * and the JWT that authorizes the backend calls. The device keeps one row of it.
 */
package com.fenlebex.android.repository.database.entities

data class StoreUser(
    val storeId: Long,
    val storeBranchId: Long,
    val apikey: String,
    val jwt: String? = null
)
