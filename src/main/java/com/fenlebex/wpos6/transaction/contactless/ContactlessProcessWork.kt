/*
 * Sends a contactless card's encrypted TLV and KSN to the bank-data service and turns its callback
 * reply into a suspending result. On success it first reports which MSI promotions are activated
 * through onMsiModel and logs the BIN. It then checks the voucher ("vale") flags. A voucher card
 * the merchant accepts waits for a dialog choice; an unsupported one ends with an exception; any
 * other card returns the response data. Errors and failures log the movement type as UNKNOWN and
 * return null.
 */
package com.fenlebex.wpos6.transaction.contactless

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.io.transaction.tlv.BinCardRequest
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.utils.LogHandler
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ContactlessProcessWork {
    /**
     * Returns the response data, or null on error, on failure or when the dialog's decline action
     * runs; ksn must be non-null, because the !! throws before any request is built.
     */
    suspend fun validateValerasCard(
        encryptedTlv: String,
        ksn: String?,
        onMsiModel: (MsiModel) -> Unit
    ): BinCardResponse? {

        // Every path below must resume the continuation exactly once, because a second resume
        // throws IllegalStateException; on the dialog path this means only one of the two actions
        // may ever be invoked.
        return suspendCoroutine { cont ->
            TransactionsServiceImpl.INSTANCE.bankData(
                viewModel.jwt,
                viewModel.storeId,
                viewModel.storeBranchId,
                viewModel.terminalId,
                BinCardRequest(
                    Card(
                        null,
                        EntryMode.CONTACTLESS.value, null, null,
                        EMVTags(encryptedTlv),
                        null
                    ), ksn!!
                ),
                object : TransactionsService.BankDataServiceListener {
                    // The service rejected the request; null tells the caller there is no card
                    // data to go on with.
                    override fun onError(error: ErrorResponse) {
                        viewModel.logMsg(error.message)
                        LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
                        cont?.resume(null)
                    }

                    // The call itself failed to complete, and it is handled the same way as a
                    // rejection.
                    override fun onFailure(t: Throwable) {
                        viewModel.logMsg(t.toString())
                        LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
                        cont?.resume(null)
                    }

                    override fun onSuccess(response: Response<Message<BinCardResponse>?>) {
                        viewModel.logMsg(response.body().toString())
                        // Each argument is the activated flag of the first promotion with the
                        // matching code, or null when none matches or the body, data or promotion
                        // list is null; for example, a list holding only an activated 6MSI gives
                        // true as the second argument and null for the rest.
                        onMsiModel(
                            MsiModel(
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_3MSI.code
                                }?.activated,
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_6MSI.code
                                }?.activated,
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_9MSI.code
                                }?.activated,
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_12MSI.code
                                }?.activated,
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_18MSI.code
                                }?.activated,
                                response.body()?.data?.promotions?.firstOrNull {
                                    it.code == PromotionMsi.PROMOTION_24MSI.code
                                }?.activated
                            )
                        )
                        val binCard = response.body()?.data?.bin
                        // A null BIN is logged as the text "null", because Kotlin's toString on a
                        // null reference returns that string.
                        LogHandler.setBin_TransactionLogEntity(binCard.toString())
                        val binCardResponse = response.body()?.data
                        // The == true test turns a missing flag into false, so a reply with no
                        // data takes the non-voucher branch and returns null.
                        val isVale = binCardResponse?.isVale == true
                        val isSupportValeMcc = binCardResponse?.merchantSupportValeCard == true
                        if (isVale) {
                            if (isSupportValeMcc) {
                                // Muestra al comercio preguntándole si es con vales
                                contactlessResultState?.invoke(
                                    ContactlessProcessResultState.ShowValerasDialog(
                                        { cont.resume(response.body()?.data) },
                                        { cont.resume(null) }
                                    )
                                )
                            } else {
                                // errorCode is set before the exception is raised, so it is
                                // already in place when the caller's catch runs.
                                errorCode = 10002
                                cont.resumeWithException(Exception("ValeCardNotSupportedByMccStoreBranchException"))
                            }
                        } else {
                            cont?.resume(response.body()?.data)
                        }
                    }

                }
            )
        }
    }
}
