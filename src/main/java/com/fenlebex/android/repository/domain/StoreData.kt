/*
 * The store a backend query is made for: the token that authorizes it and the store and branch
 * ids.
 */
package com.fenlebex.android.repository.domain

data class StoreData(
    val token: String,
    val storeId: String,
    val storeBranchId: String
)
