/*
 * Turns a callback-based bank-data lookup for a chip card into a suspend call that sorts the card
 * by issuer, installment offers and vale status. The encrypted TLV and KSN go to the service, and
 * the listener resumes the coroutine once with the card data, null or an exception. Results reach
 * the caller through the two Ref holders, not a return value. On success it sets isAmex, fills an
 * MsiModel and logs the bin, and vale cards either go through a user dialog or fail.
 */
package com.fenlebex.wpos6.transaction.chip

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.io.transaction.tlv.BinCardRequest
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.LogHandler
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import retrofit2.Response

/**
 * ksn must be non-null, since the request construction asserts it with !! and throws before any
 * network call. The function stays suspended until a listener callback resumes it.
 */
internal suspend fun ChipProcessWork.validateValerasCard(
    responseHolder: Ref.ObjectRef<BinCardResponse?>,
    encryptedTlv: String,
    ksn: String?,
    processMsiResult: Ref.ObjectRef<MsiModel?>,
) {
    // Every listener path must resume the continuation exactly once. On the vale dialog path that
    // happens only when the user picks one of its two actions.
    responseHolder.element = suspendCoroutine { continuation ->
        TransactionsServiceImpl.INSTANCE.bankData(
            viewModel.jwt,
            viewModel.storeId,
            viewModel.storeBranchId,
            viewModel.terminalId,
            BinCardRequest(
                Card(null, null, null, null, EMVTags(encryptedTlv), null),
                ksn!!,
            ),
            object : TransactionsService.BankDataServiceListener {
                override fun onSuccess(response: Response<Message<BinCardResponse>>) {
                    viewModel.logMsg(response.body().toString())
                    response.body()?.data?.issuingBank?.let {
                        // Only updated when issuingBank is present, so a response without it
                        // leaves isAmex at its earlier value.
                        this@validateValerasCard.isAmex = it == "AMEX"
                    }
                    // runBlocking is used because onSuccess is not a suspend function, so the
                    // callback thread waits while the store config is read.
                    val msiConfig = runBlocking { viewModel.storeConfigRepository.getMsiConfig() }
                    // Each of the first five flags is true only when the card offers that
                    // promotion activated and the store enables that term. For example, 3MSI
                    // activated with is3MonthsEnable false gives false, and a null config gives
                    // false for all five.
                    processMsiResult.element = MsiModel(
                        (
                                response.body()?.data?.promotions?.find {
                                    it.code == PromotionMsi.PROMOTION_3MSI.code
                                }?.activated == true
                                    && msiConfig?.is3MonthsEnable == true
                                ),
                        (
                                response.body()?.data?.promotions?.find {
                                    it.code == PromotionMsi.PROMOTION_6MSI.code
                                }?.activated == true
                                    && msiConfig?.is6MonthsEnable == true
                                ),
                        (
                                response.body()?.data?.promotions?.find {
                                    it.code == PromotionMsi.PROMOTION_9MSI.code
                                }?.activated == true
                                    && msiConfig?.is9MonthsEnable == true
                                ),
                        (
                                response.body()?.data?.promotions?.find {
                                    it.code == PromotionMsi.PROMOTION_12MSI.code
                                }?.activated == true
                                    && msiConfig?.is12MonthsEnable == true
                                ),
                        (
                                response.body()?.data?.promotions?.find {
                                    it.code == PromotionMsi.PROMOTION_18MSI.code
                                }?.activated == true
                                    && msiConfig?.is18MonthsEnable == true
                                ),
                        response.body()?.data?.promotions?.find {
                            it.code == PromotionMsi.PROMOTION_24MSI.code
                        }?.activated,
                    )
                    // A missing body or bin is logged as the text "null".
                    LogHandler.setBin_TransactionLogEntity(response.body()?.data?.bin.toString())

                    if (response.body()?.data?.isVale == true) {
                        if (response.body()?.data?.merchantSupportValeCard == true) {
                            // The first lambda continues the sale with the card data, and the
                            // second aborts it with ChangePaymentMethodException.
                            chipResultState?.invoke(
                                ChipProcessResultState.ShowValerasDialog(
                                    { continuation.resume(response.body()?.data) },
                                ) {
                                    continuation.resumeWithException(
                                        Exception("ChangePaymentMethodException")
                                    )
                                }
                            )
                        } else {
                            // errorCode is set before resuming, so the caller can read it when
                            // handling the exception.
                            errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED
                            continuation.resumeWithException(
                                Exception(
                                    "ValeCardNotSupportedByMccStoreBranchException"
                                )
                            )
                        }
                    } else continuation.resume(response.body()?.data)
                }

                override fun onError(error: ErrorResponse) {
                    viewModel.logMsg(error.message)
                    LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
                    // Resuming with null leaves responseHolder empty and marks the movement type
                    // UNKNOWN for the log.
                    continuation.resume(null)
                }

                override fun onFailure(t: Throwable) {
                    viewModel.logMsg(t.toString())
                    LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
                    // A transport failure is handled the same way as a service error.
                    continuation.resume(null)
                }
            },
        )
    }
}
