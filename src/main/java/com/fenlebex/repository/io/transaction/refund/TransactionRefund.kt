/*
 * The search for a card's refundable transactions, and the page of them handed back to the
 * calling app.
 */
package com.fenlebex.repository.io.transaction.refund

import android.os.Parcelable
import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * from and to are dates as "yyyy-MM-dd", both included. transactionTypes are the statuses
 * searched, such as "NC" and "C".
 */
@Parcelize
data class TransactionRefund(
    val from: String?,
    val to: String?,
    val last4Digits: String?,
    val transactionTypes: List<String>?,
    val storeBranchId: Long?
) : Parcelable

data class TransactionPage(val transactions: ArrayList<Transaction>) : Serializable

/** Only Serializable, so that Intent.putExtra picks one overload. */
fun PageResponse<Transaction>.toTransactionPage(): TransactionPage = TransactionPage(ArrayList(content))
