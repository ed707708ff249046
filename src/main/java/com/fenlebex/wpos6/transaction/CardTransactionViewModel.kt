/*
 * Runs one card payment or refund screen from the first card read to the final result. The
 * constructor reads the amount, the tip and the other navigation arguments, and it also loads the
 * stored user and the store config. After the view is created, a CardReaderWork reports what kind
 * of read happened. handleCardResultState then passes the transaction to a chip, contactless,
 * magnetic-stripe or refund work object, and each of these reports back through its own handler.
 * Each handler posts either a lasting view state on resultIntent or a one-time raw state on
 * resultEffect, and viewState and viewEffect map these into types the screen uses. startReader
 * must run before onEvent or startReaderAgain, because both use the lateinit reader.
 */
package com.fenlebex.wpos6.transaction

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.repository.LogsRepository
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.mvi.Lce
import com.fenlebex.wpos6.mvi.LceEffect
import com.fenlebex.wpos6.refund.RefundProcessWork
import com.fenlebex.wpos6.refund.RefundResultState
import com.fenlebex.wpos6.transaction.chip.ChipProcessResultState
import com.fenlebex.wpos6.transaction.chip.ChipProcessWork
import com.fenlebex.wpos6.transaction.contactless.ContactlessProcessResultState
import com.fenlebex.wpos6.transaction.contactless.ContactlessProcessWork
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState
import com.fenlebex.wpos6.transaction.mag.MagProcessWork
import com.fenlebex.wpos6.transaction.reader.CardReadResultState
import com.fenlebex.wpos6.transaction.reader.WposResultState
import com.wisepos.smartpos.WisePosSdk
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Hilt-injected view model whose transaction fields are all fixed during construction. Every work
 * object is built with this instance, so those fields are already set by the time any work exists.
 */
@HiltViewModel
class CardTransactionViewModel @Inject constructor(
    val app: Application,
    private val handle: SavedStateHandle,
    val logsRepository: LogsRepository,
    val storeUserRepository: StoreUserRepository,
    val storeConfigRepository: StoreConfigRepository,
    val refundRepository: RefundRepository
) : AndroidViewModel(app) {
    /**
     * Holds the last state built by resultIntent(...). Every branch copies it, so a field that a
     * result does not touch keeps its value. For example, transactionResponse survives later
     * loading or label updates until the next online result replaces it.
     */
    private var currentViewState: CardTransactionViewState = CardTransactionViewState()

    /**
     * Source for viewState. Handlers change the screen's lasting state only by posting Lce.Loading
     * or Lce.Content here; postValue allows posting from any thread.
     */
    private val resultIntent = MutableLiveData<Lce<CardTransactionResultIntent>>()
    /**
     * Source for viewEffect. It carries raw WposResultState values from any reader or work object,
     * and resultEffect(...) translates each one into a CardTransactionEffect.
     */
    private val resultEffect = MutableLiveData<LceEffect<WposResultState>>()

    // Work
    private lateinit var cardReaderWork: CardReaderWork
    /**
     * Each of these work fields is reassigned whenever a new read of its kind begins, so it always
     * points to the most recent one. Reading a field before its first assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chipProcessWork: ChipProcessWork
    private lateinit var contactlessProcessWork: ContactlessProcessWork
    private lateinit var magProcessWork: MagProcessWork
    private lateinit var refundProcessWork: RefundProcessWork

    // Transaction
    private val total: Total
    /**
     * Amount plus tip at two decimals. The reader receives this single value through
     * doTransaction, and the reducer formats it for the total label.
     */
    private val totalAmount: BigDecimal
    /**
     * externalId, description and coupons are read from the arguments as they are and stay null
     * when the argument is absent.
     */
    val externalId: String?
    val description: String?
    private val entryModes: Int
    private var otherAmount = 0L
    /**
     * Set from FenlebexPos.SERIAL_NUMBER each time startReader runs, and stays empty until then.
     */
    var terminalId: String = ""
    val version: String
    val platform: String
    val packageName: String
    val jwt: String
    val storeId: Long
    val storeBranchId: Long
    val isEnablePinpad: Boolean
    val integratorType: IntegratorType
    val terminalTransactionType: TerminalTransactionType
    val coupons: List<String>?

    init {
        // arg.amount is required, and the !! throws NullPointerException if it is missing.
        // HALF_EVEN rounds a tie to the even neighbour, so 10.005 becomes 10.00 and 10.015 becomes
        // 10.02.
        val amount = handle.get<BigDecimal>("arg.amount")!!.setScale(
            2, RoundingMode.HALF_EVEN
        )
        // arg.tip is required in the same way. A tip of 1.5 is scaled to 1.50.
        val tip = handle.get<BigDecimal>("arg.tip")!!.setScale(
            2, RoundingMode.HALF_EVEN
        )
        // The whole Total object goes to the chip, contactless and mag work objects. The reader
        // gets only the summed totalAmount.
        total = Total(amount, tip, null)
        // Worked example: an amount of 10.00 and a tip of 1.50 give 11.50. Scaling the tip again
        // leaves a value that already has two decimals unchanged. The BigDecimal(0.0) fallback is
        // used only when total.amount is null.
        totalAmount = total.amount?.add(total.tip?.setScale(2, RoundingMode.HALF_EVEN)) ?: BigDecimal(0.0)
        externalId = handle.get<String>("arg.externalId")
        description = handle.get<String>("arg.entry.description")
        // Defaults to 7 when the argument is absent. The value is passed unchanged to
        // CardReaderWork and RefundProcessWork.
        entryModes =
            handle.get<Int>("arg.entry.modes") ?: 7
        // version and platform fall back to empty strings when their arguments are absent.
        version = handle.get<String>("arg.version.app") ?: ""
        platform = handle.get<String>("arg.platform") ?: ""
        // Taken from the application context rather than from the arguments.
        packageName = app.applicationContext.packageName
        // runBlocking holds the constructing thread until the repository returns the stored user,
        // so jwt and the ids are set before the view model is used. If no user is stored, jwt is
        // empty and both ids are 0.
        val storeUser = runBlocking {
            storeUserRepository.getStoreUser()
        }
        jwt = storeUser?.jwt ?: ""
        storeId = storeUser?.storeId ?: 0L
        storeBranchId = storeUser?.storeBranchId ?: 0L
        // Reads the store config with the same blocking call. A missing config leaves
        // isEnablePinpad false.
        val storeConfig = runBlocking {
            storeConfigRepository.getStoreConfig()
        }
        isEnablePinpad = storeConfig?.isPinpadEnable ?: false
        // Falls back to FENLEBEX when no integrator type is passed.
        integratorType = handle.get<IntegratorType>("arg.integrator.type") ?: IntegratorType.FENLEBEX
        // Falls back to AUTH. The value is given to CardReaderWork and is also carried in the
        // ShowErrorTimeOut effect.
        terminalTransactionType = handle.get<TerminalTransactionType>("arg.terminal.trans.type") ?: TerminalTransactionType.AUTH
        coupons = handle.get<List<String>>("arg.coupons")
    }

    /**
     * Transformations.map runs resultIntent(...) on the main thread only while viewState has an
     * active observer, so currentViewState advances only while the screen observes it. Values
     * posted with postValue in quick succession can be merged, and then only the last one is
     * mapped.
     */
    val viewState: LiveData<CardTransactionViewState> =
        resultIntent.map { resultIntent(it) }
    /**
     * Maps each raw state through resultEffect(...). LiveData keeps its latest value, so an
     * observer that subscribes again receives the last effect again; the screen skips that one.
     */
    val viewEffect: LiveData<CardTransactionEffect> =
        resultEffect.map { resultEffect(it) }

    /**
     * Only OnViewCreated starts any work. The other intents are values that resultIntent(...)
     * writes into the view state for the screen to act on, so they do nothing when sent in here.
     */
    fun onIntent(intent: CardTransactionIntent) {
        when (intent) {
            is CardTransactionIntent.NoIntent -> Unit
            is CardTransactionIntent.OnViewCreated -> onViewCreated()
            is CardTransactionIntent.ChangeStatusBarColorIntent -> Unit
            is CardTransactionIntent.ShowLoadingLabelsIntent -> Unit
            is CardTransactionIntent.ProcessRefundTransactionsIntent -> Unit
        }
    }

    /**
     * Receives the application choice from the selection dialog and passes it to the current
     * reader. startReader must have run first.
     */
    fun onEvent(event: CardTransactionEvent) {
        when (event) {
            is CardTransactionEvent.OnApplicationSelected -> {
                cardReaderWork.onApplicationSelected(event.tlv, event.index)
            }
        }
    }

    /**
     * Reducer that builds a new state from currentViewState and the incoming result, stores it and
     * returns it. Loading sets isLoading and asks for ChangeStatusBarColorIntent(true).
     * OnViewCreateResultIntent undoes both and sets the total label. The refund branch puts the
     * candidates into the data binding and into ProcessRefundTransactionsIntent together with
     * transactionRefund. Error keeps the data and clears the intent to NoIntent.
     */
    private fun resultIntent(resultIntent: Lce<CardTransactionResultIntent>): CardTransactionViewState {
        currentViewState = when (resultIntent) {
            is Lce.Loading -> currentViewState.copy(dataBinding = currentViewState.dataBinding.copy(isLoading = true),
                nextIntent = CardTransactionIntent.ChangeStatusBarColorIntent(true)
            )
            is Lce.Content -> when (resultIntent.packet) {
                // Sent each time the reader starts or restarts, so it also clears a loading state
                // left by an earlier stage. The pattern uses the default locale, so 1234.5 becomes
                // "$1,234.50" in an English locale; the backslash escapes Kotlin's dollar sign.
                CardTransactionResultIntent.OnViewCreateResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        isLoading = false,
                        amount = "\$%,.2f".format(totalAmount)
                    ),
                    nextIntent = CardTransactionIntent.ChangeStatusBarColorIntent(false)
                )
                // Clears only the loading flag and leaves the amount label as it is.
                CardTransactionResultIntent.StartReaderResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        isLoading = false
                    ),
                    nextIntent = CardTransactionIntent.NoIntent
                )
                is CardTransactionResultIntent.ShowLoadingLabelsResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        isTransactionBeingRecovered = resultIntent.packet.isTransactionBeingRecovered
                    ),
                    nextIntent = CardTransactionIntent.ShowLoadingLabelsIntent
                )
                is CardTransactionResultIntent.ProcessOnlineTransactionResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        transactionResponse = resultIntent.packet.transactionResponse
                    ),
                    nextIntent = CardTransactionIntent.NoIntent
                )
                is CardTransactionResultIntent.ProcessOnlineReverseResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        reverseTransactionResponse = resultIntent.packet.transactionResponse
                    ),
                    nextIntent = CardTransactionIntent.NoIntent
                )
                is CardTransactionResultIntent.ProcessRefundTransactionsResultIntent -> currentViewState.copy(
                    dataBinding = currentViewState.dataBinding.copy(
                        refundCandidatesTransactions = resultIntent.packet.refundCandidatesTransactions
                    ),
                    nextIntent = CardTransactionIntent.ProcessRefundTransactionsIntent(
                        refundCandidatesTransactions = resultIntent.packet.refundCandidatesTransactions,
                        transactionRefund = resultIntent.packet.transactionRefund
                    )
                )
            }
            is Lce.Error -> currentViewState.copy(
                dataBinding = currentViewState.dataBinding,
                nextIntent = CardTransactionIntent.NoIntent
            )
        }
        return currentViewState
    }

    /**
     * Converts a raw state into a screen effect. States with the same meaning from the chip,
     * contactless or mag path map to the same effect; for example, every ShowSuccessTransaction
     * becomes CardTransactionEffect.ShowSuccessTransaction. The type checks smart-cast so the
     * payload fields can be read. Failed or redirected reads become
     * ShowAlertDialogAndRestartTransaction with a fixed code. A timeout becomes ShowErrorTimeOut
     * with code 13, the OFFLINE_DECLINED value and the transaction type. Any state that matches no
     * branch becomes DoNothingEffect.
     */
    private fun resultEffect(resultEffect: LceEffect<WposResultState>): CardTransactionEffect {
        return when (resultEffect) {
            is LceEffect.Content -> when (resultEffect.packet) {
                // ChipProcessResultState
                is ChipProcessResultState.ShowSelectApplicationDialog -> CardTransactionEffect.ShowSelectApplicationDialog(
                    candidateAppDataTlvList = resultEffect.packet.candidateAppDataTlvList
                )
                is ChipProcessResultState.ShowChipPinPadDialog -> CardTransactionEffect.ShowChipPinPadDialog(
                    pinType = resultEffect.packet.pinType,
                    handlePinpadResult = resultEffect.packet.handlePinpadResult
                )
                is ChipProcessResultState.ShowValerasDialog -> CardTransactionEffect.ShowValerasDialog(
                    confirmPurchaseAction = resultEffect.packet.confirmPurchaseAction,
                    cancelPurchaseAction = resultEffect.packet.cancelPurchaseAction
                )
                is ChipProcessResultState.ShowCalculator -> CardTransactionEffect.ShowCalculator
                is ChipProcessResultState.ShowMsiDialog -> CardTransactionEffect.ShowMsiDialog(
                    msiModel = resultEffect.packet.msiModel,
                    total = resultEffect.packet.total,
                    promotionAction = resultEffect.packet.promotionAction
                )
                is ChipProcessResultState.ShowSuccessTransaction -> CardTransactionEffect.ShowSuccessTransaction
                is ChipProcessResultState.ShowDeclineTransaction -> CardTransactionEffect.ShowDeclinedTransaction
                is ChipProcessResultState.ShowErrorTransaction -> CardTransactionEffect.ShowErrorTransaction(
                    errorCode = resultEffect.packet.errorCode,
                    trxResult = resultEffect.packet.trxResult
                )
                is ChipProcessResultState.ShowUnsuccessfulOperation -> CardTransactionEffect.ShowUnsuccessfulOperation(
                    errorCode = resultEffect.packet.errorCode
                )

                // ContactlessProcessResultState
                is ContactlessProcessResultState.ShowChipPinPadDialog -> CardTransactionEffect.ShowChipPinPadDialog(
                    pinType = resultEffect.packet.pinType,
                    handlePinpadResult = resultEffect.packet.handlePinpadResult
                )
                is ContactlessProcessResultState.ShowValerasDialog -> CardTransactionEffect.ShowValerasDialog(
                    confirmPurchaseAction = resultEffect.packet.confirmPurchaseAction,
                    cancelPurchaseAction = resultEffect.packet.cancelPurchaseAction
                )
                is ContactlessProcessResultState.ShowCalculator -> CardTransactionEffect.ShowCalculator
                is ContactlessProcessResultState.ShowMsiDialog -> CardTransactionEffect.ShowMsiDialog(
                    msiModel = resultEffect.packet.msiModel,
                    total = resultEffect.packet.total,
                    promotionAction = resultEffect.packet.promotionAction
                )
                is ContactlessProcessResultState.MagReadFailed -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 29
                )
                is ContactlessProcessResultState.ShowTryWithChipDialog -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 1003
                )
                is ContactlessProcessResultState.ShowTryAgainDialog -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 1040
                )
                is ContactlessProcessResultState.ShowSuccessTransaction -> CardTransactionEffect.ShowSuccessTransaction
                is ContactlessProcessResultState.ShowDeclineTransaction -> CardTransactionEffect.ShowDeclinedTransaction
                is ContactlessProcessResultState.ShowErrorTransaction -> CardTransactionEffect.ShowErrorTransaction(
                    errorCode = resultEffect.packet.errorCode,
                    trxResult = resultEffect.packet.trxResult
                )
                is ContactlessProcessResultState.ShowUnsuccessfulOperation -> CardTransactionEffect.ShowUnsuccessfulOperation(
                    errorCode = resultEffect.packet.errorCode
                )

                // MagProcessResultState
                is MagProcessResultState.ShowCvvDialog -> CardTransactionEffect.ShowCvvDialog(
                    confirmPurchaseAction = resultEffect.packet.confirmPurchaseAction,
                    cancelPurchaseAction = resultEffect.packet.cancelPurchaseAction
                )
                is MagProcessResultState.ShowValerasDialog -> CardTransactionEffect.ShowValerasDialog(
                    confirmPurchaseAction = resultEffect.packet.confirmPurchaseAction,
                    cancelPurchaseAction = resultEffect.packet.cancelPurchaseAction
                )
                is MagProcessResultState.ShowCalculator -> CardTransactionEffect.ShowCalculator
                is MagProcessResultState.ShowMsiDialog -> CardTransactionEffect.ShowMsiDialog(
                    msiModel = resultEffect.packet.msiModel,
                    total = resultEffect.packet.total,
                    promotionAction = resultEffect.packet.promotionAction
                )
                is MagProcessResultState.ShowSuccessTransaction -> CardTransactionEffect.ShowSuccessTransaction
                is MagProcessResultState.ShowDeclineTransaction -> CardTransactionEffect.ShowDeclinedTransaction
                is MagProcessResultState.ShowErrorTransaction -> CardTransactionEffect.ShowErrorTransaction(
                    errorCode = resultEffect.packet.errorCode,
                    trxResult = resultEffect.packet.trxResult
                )
                is MagProcessResultState.ShowUnsuccessfulOperation -> CardTransactionEffect.ShowUnsuccessfulOperation(
                    errorCode = resultEffect.packet.errorCode
                )

                // CardReadResultState
                is CardReadResultState.ShowSelectApplicationDialog -> CardTransactionEffect.ShowSelectApplicationDialog(
                    candidateAppDataTlvList = resultEffect.packet.candidateAppDataTlvList
                )
                is CardReadResultState.CardReadFailed -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 29
                )
                is CardReadResultState.CardReadUseChip -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 1001
                )
                is CardReadResultState.TimeOut -> CardTransactionEffect.ShowErrorTimeOut(
                    errorCode = 13,
                    trxResult = TransactionResult.OFFLINE_DECLINED.value,
                    terminalTransactionType = terminalTransactionType
                )
                is CardReadResultState.LowBattery -> CardTransactionEffect.ShowAlertDialogAndExit(
                    errorCode = 7043
                )
                is CardReadResultState.CardBlocked -> CardTransactionEffect.ShowErrorTransaction(
                    errorCode = WposErrorCode.ERR_SEL_APP_APDU_6283_APP_LOCK,
                    trxResult = TransactionResult.ERROR.value
                )

                // RefundResultState
                is RefundResultState.GetRefundableTransactionsFail -> CardTransactionEffect.ShowRefundableTransactionsFailed(
                    throwable = resultEffect.packet.throwable
                )
                is RefundResultState.CardReadFailed -> CardTransactionEffect.ShowAlertDialogAndRestartTransaction(
                    errorCode = 29
                )

                else -> CardTransactionEffect.DoNothingEffect
            }
            is LceEffect.Error -> TODO()
        }
    }

    /**
     * Called when the screen sends OnViewCreated, and starts the first read.
     */
    private fun onViewCreated() {
        startReader()
    }

    /**
     * The reducer turns Lce.Loading into isLoading true and a status bar intent. Each handler
     * calls this right before it creates a processing work.
     */
    private fun loading() {
        resultIntent.postValue(Lce.Loading())
    }

    /**
     * Reuses the existing cardReaderWork rather than building a new one, so the cardResultState
     * callback set in startReader stays attached. startReader must have run earlier. The flag is
     * passed unchanged to doTransaction.
     */
    fun startReaderAgain(isSupportSeePhoneStartTransAgain: Boolean = false) {
        resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
        cardReaderWork.doTransaction(totalAmount, isSupportSeePhoneStartTransAgain)
    }

    /**
     * Builds a new CardReaderWork on every call. The chip, contactless and mag handlers call this
     * for their StartReader states, which replaces the reader and starts a new read for
     * totalAmount.
     */
    fun startReader() {
        resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
        terminalId = FenlebexPos.SERIAL_NUMBER
        // The new reader is only stored once its transaction has been started
        cardReaderWork = CardReaderWork(this, entryModes, terminalTransactionType).apply {
            // The callback is set inside apply before doTransaction starts the read, and it sends
            // every read outcome to handleCardResultState.
            cardResultState = { handleCardResultState(it) }
            doTransaction(totalAmount)
        }
    }

    /**
     * Routes a read outcome. The four read actions each show loading and create the matching work
     * with a callback into the handler below. Chip, contactless and refund work objects are handed
     * to the SDK's continueTransaction. Stripe data has already been read, so MagProcessWork
     * starts itself through promptForCvv. All other outcomes are forwarded as effects.
     */
    private fun handleCardResultState(wposResultState: WposResultState) {
        when (wposResultState) {
            is CardReadResultState.ChipInsertAction -> {
                loading()
                chipProcessWork =
                    ChipProcessWork(this, total) { handleChipProcessResultState(it) }
                // Continues the transaction the reader began through
                // WisePosSdk.getInstance().transProcess, with chipProcessWork as the object to
                // continue with; the first argument is null.
                WisePosSdk.getInstance().transProcess.continueTransaction(
                    null,
                    chipProcessWork
                )
            }
            is CardReadResultState.RequestContactlessProcess -> {
                loading()
                contactlessProcessWork =
                    ContactlessProcessWork(this, total) { handleContactlessProcessResultState(it) }
                // Continues in the same way, with contactlessProcessWork.
                WisePosSdk.getInstance().transProcess.continueTransaction(
                    null,
                    contactlessProcessWork
                )
            }
            is CardReadResultState.MagneticStripeAction -> {
                loading()
                magProcessWork =
                    MagProcessWork(this, total, wposResultState.magCardResponse) {
                        handleMagProcessResultState(it)
                    }
                // Starts the mag flow directly, because no SDK call is made on this path.
                magProcessWork.promptForCvv()
            }
            is CardReadResultState.RefundReadAction -> {
                loading()
                // Unlike the payment work objects, the refund work receives entryModes instead of
                // total.
                refundProcessWork =
                    RefundProcessWork(this, entryModes) { handleRefundProcessResultState(it) }
                WisePosSdk.getInstance().transProcess.continueTransaction(
                    null,
                    refundProcessWork
                )
            }
            is CardReadResultState.ShowSelectApplicationDialog -> {
                // Forwards the state as it is. resultEffect(...) maps it to
                // ShowSelectApplicationDialog, and the user's choice comes back through onEvent.
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is CardReadResultState.CardReadFailed -> {
                // Maps to an alert with code 29 that restarts the transaction.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.CardReadFailed
                    )
                )
            }
            is CardReadResultState.CardReadUseChip -> {
                // Maps to an alert with code 1001 that restarts the transaction.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.CardReadUseChip
                    )
                )
            }
            is CardReadResultState.TimeOut -> {
                // Maps to ShowErrorTimeOut with code 13 and the current terminalTransactionType.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.TimeOut
                    )
                )
            }
            is CardReadResultState.LowBattery -> {
                // Maps to an alert with code 7043 that exits instead of restarting.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.LowBattery
                    )
                )
            }
            is CardReadResultState.CardBlocked -> {
                // Maps to ShowErrorTransaction with error 2104 and the ERROR result value.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.CardBlocked
                    )
                )
            }
        }
    }

    /**
     * Handles chip work results. Dialogs and final outcomes go to resultEffect, StartReader
     * restarts reading, and loading labels and online responses go into the view state through
     * resultIntent.
     */
    private fun handleChipProcessResultState(wposResultState: WposResultState) {
        when (wposResultState) {
            is ChipProcessResultState.ShowSelectApplicationDialog -> {
                // No branch in resultEffect(...) matches this state, so it becomes DoNothingEffect
                // there.
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowChipPinPadDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowValerasDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowCalculator -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowMsiDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.StartReader -> {
                // Creates a new reader. chipProcessWork keeps the old work until the next chip
                // read replaces it.
                startReader()
            }
            is ChipProcessResultState.ShowLoadingLabels -> {
                // The reducer copies isTransactionBeingRecovered into the data binding and sets
                // ShowLoadingLabelsIntent.
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ShowLoadingLabelsResultIntent(
                            wposResultState.isTransactionBeingRecovered
                        )
                    )
                )
            }
            is ChipProcessResultState.ProcessOnlineTransactionResult -> {
                // Stored in transactionResponse, where it stays in currentViewState while later
                // results arrive.
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineTransactionResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is ChipProcessResultState.ProcessOnlineReverseResult -> {
                // Stored in reverseTransactionResponse, a separate field, so it does not overwrite
                // the earlier transactionResponse.
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineReverseResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is ChipProcessResultState.ShowSuccessTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowDeclineTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowErrorTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ChipProcessResultState.ShowUnsuccessfulOperation -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
        }
    }

    /**
     * Handles contactless results with the same routing as the chip handler. It adds fallbacks to
     * chip, to trying again and to magnetic stripe, each of which first resets the view.
     */
    private fun handleContactlessProcessResultState(wposResultState: WposResultState) {
        when (wposResultState) {
            is ContactlessProcessResultState.ShowSelectApplicationDialog -> {
                // resultEffect(...) has no contactless branch for this state, so it becomes
                // DoNothingEffect.
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowChipPinPadDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowValerasDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowCalculator -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowMsiDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.StartReader -> {
                startReader()
            }
            is ContactlessProcessResultState.ShowTryWithChipDialog -> {
                // Resets loading and the total label before the alert. The effect maps to code
                // 1003 and restarts the transaction.
                resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowTryAgainDialog -> {
                // Same reset; the effect maps to code 1040.
                resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowLoadingLabels -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ShowLoadingLabelsResultIntent(
                            wposResultState.isTransactionBeingRecovered
                        )
                    )
                )
            }
            is ContactlessProcessResultState.ProcessOnlineTransactionResult -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineTransactionResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is ContactlessProcessResultState.ProcessOnlineReverseResult -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineReverseResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is ContactlessProcessResultState.ShowSuccessTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowDeclineTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowErrorTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.ShowUnsuccessfulOperation -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.MagneticStripeAction -> {
                // Stripe data from a contactless attempt follows the same path as
                // CardReadResultState.MagneticStripeAction and replaces magProcessWork.
                loading()
                magProcessWork =
                    MagProcessWork(this, total, wposResultState.magCardResponse) {
                        handleMagProcessResultState(it)
                    }
                magProcessWork.promptForCvv()
            }
            is ContactlessProcessResultState.MagReadFailed -> {
                // Maps to code 29, the same alert that a failed card read produces.
                resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is ContactlessProcessResultState.MagReadUseChip -> {
                // Reposted as CardReadResultState.CardReadUseChip, so the screen shows the same
                // code 1001 alert that the reader gives.
                resultIntent.postValue(Lce.Content(CardTransactionResultIntent.OnViewCreateResultIntent))
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.CardReadUseChip
                    )
                )
            }
        }
    }

    /**
     * Handles mag work results with the same routing as chip, except that ShowCvvDialog passes
     * confirm and cancel actions to the screen, and no SDK call is made.
     */
    private fun handleMagProcessResultState(wposResultState: WposResultState) {
        when (wposResultState) {
            is MagProcessResultState.ShowCvvDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowValerasDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowCalculator -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowMsiDialog -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.StartReader -> {
                // Starts a new CardReaderWork, which leaves the mag flow for a new read.
                startReader()
            }
            is MagProcessResultState.ShowLoadingLabels -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ShowLoadingLabelsResultIntent(
                            wposResultState.isTransactionBeingRecovered
                        )
                    )
                )
            }
            is MagProcessResultState.ProcessOnlineTransactionResult -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineTransactionResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is MagProcessResultState.ProcessOnlineReverseResult -> {
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessOnlineReverseResultIntent(
                            wposResultState.transactionResponse
                        )
                    )
                )
            }
            is MagProcessResultState.ShowSuccessTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowDeclineTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowErrorTransaction -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is MagProcessResultState.ShowUnsuccessfulOperation -> {
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
        }
    }

    /**
     * Handles refund work results. Linked transactions go into the view state, and failures become
     * effects.
     */
    private fun handleRefundProcessResultState(wposResultState: WposResultState) {
        when (wposResultState) {
            is RefundResultState.GetLinkedTrxSuccess -> {
                // The reducer stores refundCandidatesTransactions in the data binding and passes
                // both values in ProcessRefundTransactionsIntent.
                resultIntent.postValue(
                    Lce.Content(
                        CardTransactionResultIntent.ProcessRefundTransactionsResultIntent(
                            wposResultState.refundCandidatesTransactions,
                            wposResultState.transactionRefund
                        )
                    )
                )
            }
            is RefundResultState.GetRefundableTransactionsFail -> {
                // The throwable is passed unchanged into ShowRefundableTransactionsFailed.
                resultEffect.postValue(LceEffect.Content(wposResultState))
            }
            is RefundResultState.CardReadFailed -> {
                // Reposted as CardReadResultState.CardReadFailed, which gives the same code 29
                // restart alert as a failed payment read.
                resultEffect.postValue(
                    LceEffect.Content(
                        CardReadResultState.CardReadFailed
                    )
                )
            }
        }
    }

    @Synchronized
    fun logMsg(msg: String?) {
        // Logs at error level with the tag "wpos_6", and a null message is logged as an empty
        // string.
        Log.e("wpos_6", msg ?: "")
    }
}
