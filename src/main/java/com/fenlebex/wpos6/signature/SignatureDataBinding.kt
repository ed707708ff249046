/*
 * Immutable screen state holding a loading flag and an optional transaction response.
 */
package com.fenlebex.wpos6.signature

import com.fenlebex.repository.io.transaction.TransactionResponse

data class SignatureDataBinding(
    val isLoading: Boolean = false,
    val transactionResponse: TransactionResponse? = null
)
