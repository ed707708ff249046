/*
 * Drives the signature screen: it loads a transaction voucher and uploads a digital signature
 * through the transactions service singleton, using credentials read once at construction. Service
 * callbacks post Lce-wrapped result intents into a private LiveData. viewState maps each one into
 * a new SignatureViewState copied from the previous one. Events go in through onEvent, and state
 * and effects come out through viewState, which must be observed for results to be reduced.
 */
package com.fenlebex.wpos6.signature

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel

import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.mvi.Lce

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

import okhttp3.MultipartBody

import retrofit2.Response

@HiltViewModel
class SignatureViewModel @Inject constructor(
    val storeUserRepository: StoreUserRepository
) : ViewModel() {
    /**
     * Holds the last reduced state. Each result copies it, so fields a result does not touch, such
     * as a loaded voucher response, carry over.
     */
    private var currentState: SignatureViewState = SignatureViewState()

    /**
     * Only this class writes here, always with postValue. If several posts land before the main
     * thread runs, only the latest reaches the mapping.
     */
    private val resultIntent = MutableLiveData<Lce<SignatureResultIntent>>()
    val viewState: LiveData<SignatureViewState>

    /**
     * These credentials are shared by both requests and fixed for the ViewModel's lifetime, since
     * they are assigned only in init.
     */
    val jwt: String
    val storeId: Long
    val storeBranchId: Long

    init {
        // The stored user's credentials are loaded synchronously so they are available to every request.
        val storeUser = runBlocking {
            storeUserRepository.getStoreUser()
        }
        // A missing stored user does not stop construction: the credentials fall back to an empty
        // token and zero ids, and requests are still sent with them.
        jwt = storeUser?.jwt ?: ""
        storeId = storeUser?.storeId ?: 0L
        storeBranchId = storeUser?.storeBranchId ?: 0L

        // The mapping runs on the main thread only while viewState has an active observer, and it
        // updates currentState as a side effect.
        viewState = resultIntent.map { lce -> resultIntent(lce) }
    }

    /**
     * Routes screen intents to their requests and ignores any other intent, such as NoIntent.
     * Results arrive later through viewState.
     */
    fun onEvent(intent: SignatureIntent) {
        when (intent) {
            is SignatureIntent.GetVoucherData -> getVoucher(intent.transactionId)
            is SignatureIntent.SendSignature -> sendSignatureImage(
                intent.transactionId,
                intent.digitalSignature
            )
            else -> {}
        }
    }


    /**
     * Reduces one Lce into the next state. Every branch resets nextIntent and replaces effect, so
     * effect reflects only the latest result. For example, a voucher load followed by an upload
     * keeps the voucher response in dataBinding while effect goes from SuccessVoucher to
     * SuccessSignature.
     */
    private fun resultIntent(lce: Lce<SignatureResultIntent>): SignatureViewState {
        // Both error packets set the ErrorVoucher effect. Any unmatched packet clears loading and
        // sets DoNotEffect.
        currentState = when (lce) {
            is Lce.Loading -> currentState.copy(
                dataBinding = currentState.dataBinding.copy(isLoading = true),
                nextIntent = SignatureIntent.NoIntent,
                effect = SignatureEffect.DoNotEffect
            )

            is Lce.Content -> {
                when (val packet = lce.packet) {
                    is SignatureResultIntent.SuccessGetVoucherDataResultIntent -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(
                            isLoading = false,
                            transactionResponse = packet.response
                        ),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.SuccessVoucher
                    )

                    is SignatureResultIntent.SuccessSendSignatureResultIntent -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.SuccessSignature
                    )

                    else -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.DoNotEffect
                    )
                }
            }

            is Lce.Error -> when (val packet = lce.packet) {
                is SignatureResultIntent.ErrorVoucher -> currentState.copy(
                    dataBinding = currentState.dataBinding.copy(isLoading = false),
                    nextIntent = SignatureIntent.NoIntent,
                    effect = SignatureEffect.ErrorVoucher
                )

                is SignatureResultIntent.ErrorSendSignature -> currentState.copy(
                    dataBinding = currentState.dataBinding.copy(isLoading = false),
                    nextIntent = SignatureIntent.NoIntent,
                    effect = SignatureEffect.ErrorVoucher
                )

                else -> currentState.copy(
                    dataBinding = currentState.dataBinding.copy(isLoading = false),
                    nextIntent = SignatureIntent.NoIntent,
                    effect = SignatureEffect.DoNotEffect
                )
            }
        }
        return currentState
    }

    /**
     * postValue is used so the service callbacks can run on any thread.
     */
    private fun getVoucher(transactionId: String) {
        TransactionsServiceImpl.INSTANCE.getVoucher(
            jwt,
            storeId,
            storeBranchId,
            transactionId,
            object : TransactionsService.TransactionsGetVoucherServiceListener {
                // body() is null for an unsuccessful or empty response, so this packet may carry a
                // null response and still produce SuccessVoucher.
                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    resultIntent.postValue(
                        Lce.Content(
                            SignatureResultIntent.SuccessGetVoucherDataResultIntent(
                                response = response.body()?.data
                            )
                        )
                    )
                }

                // Server errors and transport failures both end as the same ErrorVoucher result;
                // only the log lines differ.
                override fun onError(error: ErrorResponse) {
                    Log.e("OnErrorVoucher", "\n${error.message}\n${error.exception}")
                    resultIntent.postValue(
                        Lce.Error(
                            SignatureResultIntent.ErrorVoucher
                        )
                    )
                }

                override fun onFailure(t: Throwable) {
                    Log.e("onFailure", "\n message: ${t.message}\n t: $t")
                    resultIntent.postValue(
                        Lce.Error(
                            SignatureResultIntent.ErrorVoucher
                        )
                    )
                }
            }
        )
    }

    /**
     * The argument order differs from getVoucher's. storeBranchId and storeId are both Long, so a
     * swap would still compile, and the order must match the service's parameters.
     */
    private fun sendSignatureImage(transactionId: String, digitalSignature: MultipartBody.Part) {
        TransactionsServiceImpl.INSTANCE.sendSignatureImage(
            storeBranchId,
            storeId,
            transactionId,
            jwt,
            digitalSignature,
            object : TransactionsService.SendSignatureImageServiceListener {
                // Any response reaching onSuccess counts as an upload success; its body is only
                // logged.
                override fun onSuccess(response: Response<Message<String>>) {
                    Log.e("onSuccess", "send signature response ${response}")
                    resultIntent.postValue(
                        Lce.Content(
                            SignatureResultIntent.SuccessSendSignatureResultIntent
                        )
                    )
                }

                override fun onError(error: ErrorResponse) {
                    Log.e("OnErrorVoucher", "\n${error.message}\n${error.exception}")
                    resultIntent.postValue(
                        Lce.Error(SignatureResultIntent.ErrorSendSignature)
                    )

                }

                override fun onFailure(t: Throwable) {
                    Log.e("onFailure", "\n message: ${t.message}\n t: $t")
                    resultIntent.postValue(
                        Lce.Error(
                            SignatureResultIntent.ErrorSendSignature
                        )
                    )
                }
            }
        )
    }
}
