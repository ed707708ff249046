/*
 * Wraps the callback-based getBankData call in a suspend function and stores the value it resumes
 * with in the response Ref.
 */
package com.fenlebex.wpos6.transaction.mag

import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.model.MsiModel

import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Returns only after BankDataListener, or one of the dialog actions, resumes the coroutine; any
 * exception they resume with propagates out of this call.
 */
internal suspend fun requestBankData(
    response: Ref.ObjectRef<BinesResponse?>,
    processWork: MagProcessWork,
    bin: String,
    msiModel: Ref.ObjectRef<MsiModel>
) {
    // Suspends until the listener resumes with the bank data of the card BIN
    response.element = suspendCoroutine { continuation ->
        TransactionsServiceImpl.INSTANCE.getBankData(
            processWork.viewModel.jwt,
            processWork.viewModel.storeId,
            processWork.viewModel.storeBranchId,
            bin,
            BankDataListener(processWork, continuation, msiModel)
        )
    }
}
