/*
 * Turns a cancellation request from the screen into a "Credit" financial transaction that refers
 * back to the original transaction, posts it through the transactions service, and folds the reply
 * into a view state. onEvent routes to one of two request builders: the payment-link path, which
 * uses the caller's token and a fixed "eCommerce" terminal, or the terminal path, which uses the
 * stored user's jwt and sends the location. Both paths report only by posting an Lce value to
 * resultIntent. viewState maps each posted value through the reducer, which copies the shared
 * currentState so fields not touched by a result carry over. The store user is read once, at
 * construction.
 */
package com.fenlebex.wpos6.simplecancellation

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos.simplecancellation.SimpleCancellationEffect
import com.fenlebex.wpos.simplecancellation.SimpleCancellationResultIntent
import com.fenlebex.wpos.simplecancellation.SimpleCancellationViewState
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.mvi.Lce
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.runBlocking
import retrofit2.Response
import javax.inject.Inject

/**
 * Hilt supplies the Application and the StoreUserRepository, and the stored user is loaded from
 * that repository while the object is being built.
 */
@HiltViewModel
class SimpleCancellationViewModel @Inject constructor(
    val app: Application,
    val storeUserRepository: StoreUserRepository,
) : ViewModel() {
    companion object {
        /**
         * Two minutes in milliseconds: 2 × 60,000 = 120,000.
         */
        private const val MAX_FRESH_LOCATION_AGE_MS = 2 * 60_000L
    }
    val jwt: String
    val storeId: Long
    val storeBranchId: Long

    init {
        // runBlocking holds the constructing thread until the stored user is read, so jwt and the
        // ids are set before any request can be made; with no stored user they become "" and 0.
        val storeUser = runBlocking { storeUserRepository.getStoreUser() }
        jwt = storeUser?.jwt ?: ""
        storeId = storeUser?.storeId ?: 0L
        storeBranchId = storeUser?.storeBranchId ?: 0L
    }

    /**
     * Only the reducer writes this field, and it always writes a copy of the previous value, so a
     * transaction stored on success stays in the state through later Loading or Error results.
     */
    private var currentState = SimpleCancellationViewState()

    /** Set by the first Cancellation, so a screen whose view is created again sends no other. */
    private var cancellationSent = false

    private val resultIntent: MutableLiveData<Lce<SimpleCancellationResultIntent>> =
        MutableLiveData()
    /**
     * The reducer runs for each value that reaches viewState, and LiveData delivers to viewState
     * only while it has an active observer.
     */
    val viewState: LiveData<SimpleCancellationViewState> = resultIntent.map { resultIntent(it) }

    /**
     * Only the first Cancellation is acted on; any other intent leaves the state unchanged and
     * sends no request.
     */
    fun onEvent(intent: SimpleCancellationIntent) {
        when (intent) {
            is SimpleCancellationIntent.Cancellation -> {
                if (cancellationSent) return
                cancellationSent = true
                val transactionId = intent.transactionId
                val terminalId = intent.terminalId
                val isPaymentLinksV2 = intent.fromPaymentLinksV2
                val isPaymentLinksV1 = intent.fromPaymentLinksV1
                // A missing login token is passed on as an empty string rather than null.
                val token = intent.tokenLogin ?: ""
                val latitude = intent.latitude
                val longitude = intent.longitude
                cancellation(
                    transactionId = transactionId,
                    terminalId = terminalId,
                    fromPaymentLinks = isPaymentLinksV2,
                    fromPaymentLinksV1 = isPaymentLinksV1,
                    tokenLogin = token,
                    latitude = latitude,
                    longitude = longitude
                )

            }
            else -> { /*DO NOTHING */
            }
        }
    }

    /**
     * Every branch clears isLoading (except Loading, which sets it) and resets lastIntentReceived
     * to NoIntent, so a finished request does not look like a pending intent. The effect is a
     * one-off signal to the screen, and DoNotEffect is used whenever the packet carries nothing to
     * report.
     */
    private fun resultIntent(resultIntent: Lce<SimpleCancellationResultIntent>): SimpleCancellationViewState {
        currentState = when (resultIntent) {
            is Lce.Loading -> {
                currentState.copy(
                    dataBinding = currentState.dataBinding.copy(
                        isLoading = true,
                    ),
                    lastIntentReceived = SimpleCancellationIntent.NoIntent,
                    effect = SimpleCancellationEffect.DoNotEffect
                )
            }

            is Lce.Content -> {
                // Only a success packet updates the stored transaction and emits the success
                // effect; any other Content packet just stops the loading indicator.
                if (resultIntent.packet is SimpleCancellationResultIntent.OnCancellationSuccess) {
                    val transaction = resultIntent.packet.transaction
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(
                            isLoading = false,
                            transaction = transaction
                        ),
                        lastIntentReceived = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.OnSuccessFinancialTransaction(
                            resultIntent.packet.transaction
                        )
                    )
                } else {
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(
                            isLoading = false,
                        ),
                        lastIntentReceived = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.DoNotEffect
                    )
                }

            }

            is Lce.Error -> {
                // A fail packet passes its error text to the screen through the effect; any other
                // error packet only ends loading.
                if (resultIntent.packet is SimpleCancellationResultIntent.OnCancellationFail) {
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(
                            isLoading = false,
                        ),
                        lastIntentReceived = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.OnErrorFinancialTransaction(
                            resultIntent.packet.error
                        )
                    )
                } else {
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(
                            isLoading = false,
                        ),
                        lastIntentReceived = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.DoNotEffect
                    )
                }
            }
        }
        return currentState
    }

    private fun cancellation(
        transactionId: String?,
        terminalId: String?,
        fromPaymentLinks: Boolean,
        fromPaymentLinksV1: Boolean,
        tokenLogin: String? = "",
        latitude: Double? = null,
        longitude: Double? = null,
    ) {
        // Either payment-link flag selects the link path, so cancelTransaction is reached only
        // when both are false, which means the fromPaymentLinks it receives is always false.
        if (fromPaymentLinksV1 || fromPaymentLinks) {
            cancelTransactionLinksV1(transactionId = transactionId, token = tokenLogin)
        } else {
            cancelTransaction(
                transactionId,
                terminalId,
                fromPaymentLinks,
                latitude = latitude,
                longitude = longitude
            )
        }
    }

    private fun cancelTransactionLinksV1(token: String?, transactionId: String?) {
        // The link path sends fixed values: type "Credit", payment method 1, no pending signature,
        // terminal "eCommerce", and no location.
        val tType = "Credit"
        val noPendingSignature = false
        val idPaymentMethod = 1
        val nTerminalId = "eCommerce"
        val transactionBody = FinancialTransaction(
            transactionType = tType,
            originTransactionId = transactionId,
            paymentMethod = idPaymentMethod,
            pendingSignature = noPendingSignature,
            terminalId = nTerminalId
        )

        val instanceFenlebexPos = FenlebexPos.Builder()
        // With a null or empty key nothing is disabled, isUsedApiKey is false, and the callbacks
        // skip the restore.
        val apiKey = instanceFenlebexPos.apiKey
        // The API key is switched off for this request and restored in every callback
        val isUsedApiKey = if (apiKey.isNullOrEmpty()) {
            false
        } else {
            ApiKeyInterceptor.disableApiKey()
            true
        }

        // Authorization is the caller's token, not the stored jwt. toInt keeps only the low 32
        // bits of each id, so the ids are sent unchanged only while they fit in an Int.
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            token = token,
            storeId = storeId.toInt(),
            storeBranchId = storeBranchId.toInt(),
            terminalId = nTerminalId,
            transactionBody,
            object : TransactionsService.TransactionsPostServiceListener {
                override fun onFailure(t: Throwable) {
                    validApiKey(isUsedApiKey, apiKey)
                    // postValue can be called from any thread and delivers on the main thread; if
                    // several values are posted before delivery, only the last one reaches
                    // observers.
                    resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail()))
                }

                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    validApiKey(isUsedApiKey, apiKey)
                    // A null body is still reported as a success, with the success packet carrying
                    // null data.
                    resultIntent.postValue(Lce.Content(SimpleCancellationResultIntent.OnCancellationSuccess(response.body()?.data)))
                }

                override fun onError(error: ErrorResponse) {
                    validApiKey(isUsedApiKey, apiKey)
                    // This fixed message is sent whatever the ErrorResponse contains.
                    resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                }
            })
    }

    /**
     * The key is written back only when the request path disabled it, by setting the saved value
     * on a new Builder.
     */
    private fun validApiKey(isUsedApiKey: Boolean, apiKey: String?) {
        if (isUsedApiKey) {
            val instance = FenlebexPos.Builder()
            instance.setApiKey(apiKey)
        }
    }

    /**
     * The terminal path authorizes with the stored jwt and adds the caller's latitude and
     * longitude to the body, and it does not touch the API key interceptor.
     */
    private fun cancelTransaction(
        transactionId: String?,
        terminalId: String?,
        fromPaymentLinks: Boolean,
        latitude: Double?,
        longitude: Double?
    ) {

        val tType = "Credit"
        val noPendingSignature = false
        val idPaymentMethod = 1
        Log.e("wpos_6", "Cancellation payload location lat=$latitude lon=$longitude transactionId=$transactionId terminalId=$terminalId")

        val transactionBody = FinancialTransaction(
            transactionType = tType,
            originTransactionId = transactionId,
            latitude = latitude,
            longitude = longitude,
            paymentMethod = idPaymentMethod,
            pendingSignature = noPendingSignature,
            terminalId = terminalId
        )

        // When terminalId is null, the argument falls back to "" while the body keeps terminalId as
        // null.
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            token = jwt,
            storeId = storeId.toInt(),
            storeBranchId = storeBranchId.toInt(),
            terminalId = terminalId ?: "",
            transactionBody,
            object : TransactionsService.TransactionsPostServiceListener {
                override fun onFailure(t: Throwable) {
                    resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail()))
                }

                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    // As on the link path, a missing body still produces a success result whose
                    // transaction data is null.
                    resultIntent.postValue(Lce.Content(SimpleCancellationResultIntent.OnCancellationSuccess(response.body()?.data)))
                }

                override fun onError(error: ErrorResponse) {
                    resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                }
            })
    }

}
