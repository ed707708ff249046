/*
 * Outcomes of the signature screen's two requests, posted wrapped in Lce and reduced into view
 * state; only the voucher success carries data.
 */
package com.fenlebex.wpos6.signature

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SignatureResultIntent {
    data class SuccessGetVoucherDataResultIntent(
        val response: TransactionResponse?
    ) : SignatureResultIntent()

    object ErrorVoucher: SignatureResultIntent()
    object ErrorSendSignature: SignatureResultIntent()
    object SuccessSendSignatureResultIntent: SignatureResultIntent()
}
