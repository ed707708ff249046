/*
 * Events the signature screen sends to its view model: fetch voucher data, upload the signature,
 * or nothing.
 */
package com.fenlebex.wpos6.signature

import okhttp3.MultipartBody

sealed class SignatureIntent {
    data class GetVoucherData(val transactionId: String): SignatureIntent()
    data class SendSignature(val transactionId: String, val digitalSignature: MultipartBody.Part): SignatureIntent()
    object NoIntent: SignatureIntent()
}
