/*
 * Runs the card-payment screen. It reads the amount, tip and options from the fragment arguments,
 * starts the POS SDK if it is not ready yet, and then hands control to CardTransactionViewModel
 * through OnViewCreated. The view model answers through two LiveData streams. viewState carries
 * screen-level intents: status bar colour, recovery labels and the refund hand-off. viewEffect
 * carries one-off effects that open dialogs, bottom sheets or the PIN pad, or that replace this
 * fragment with a result screen. User choices flow back as events or as lambdas supplied by the
 * effect. Outcomes shown through showTransactionResult, and the cancel button, are also broadcast
 * locally when the pinpad is enabled.
 */
package com.fenlebex.wpos6.transaction

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.refund.toTransactionPage
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.databinding.DialogCvvBinding
import com.fenlebex.wpos6.databinding.DialogValerasBinding
import com.fenlebex.wpos6.databinding.FragmentCardTransactionBinding
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.CardTransactionEffect.*
import com.fenlebex.wpos6.transaction.bottomsheets.MsiBottomSheetFragment
import com.fenlebex.wpos6.transaction.bottomsheets.MultiApplicationSelectBottomSheetFragment
import com.fenlebex.wpos6.transaction.dialogs.AcceptDialog
import com.fenlebex.wpos6.transaction.pinpad.PinpadDialog
import com.fenlebex.wpos6.utils.LogHandler
import com.fenlebex.wpos6.utils.Validator
import com.wisepos.smartpos.WisePosSdk
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date

@AndroidEntryPoint(Fragment::class)
class CardTransactionFragment : Hilt_CardTransactionFragment() {

    /**
     * Assigned in onCreateView. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentCardTransactionBinding
    /**
     * Holds amount plus tip, both scaled to two decimals by getArgs. It is read by the PIN pad and
     * the result screens, so getArgs must run before any effect is rendered.
     */
    private lateinit var total: BigDecimal
    private lateinit var amount: BigDecimal
    /**
     * getArgs overwrites this default with a safe cast, so it becomes null when the argument is
     * missing or has another type.
     */
    private var integratorType: IntegratorType? = IntegratorType.FENLEBEX
    private val viewModel: CardTransactionViewModel by viewModels()
    private var externalId: String? = null
    /**
     * Kept so that the alert effects can dismiss an open application-selection sheet before
     * showing their own dialog.
     */
    private var dualChipBottomSheetFragment: MultiApplicationSelectBottomSheetFragment? = null
    /**
     * Holds the infinite label animation so that onDestroy can stop it.
     */
    private var recoveryTransactionAnimation: ValueAnimator? = null
    private var terminalTransactionType: TerminalTransactionType? = null
    private var coupons: ArrayList<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Setting lifecycleOwner lets LiveData expressions in the layout update. The layout
        // variable is bound to the same view model this fragment observes.
        binding = FragmentCardTransactionBinding.inflate(inflater).apply {
            lifecycleOwner = this@CardTransactionFragment
            viewModel = this@CardTransactionFragment.viewModel
        }
        (requireActivity() as CardTransactionActivity).setWhiteStatusColor()

        return binding.root
    }

    /**
     * The amount and tip arguments are cast without a null check, so a missing value throws.
     * HALF_EVEN rounding applies: amount 10.005 becomes 10.00, tip 1.5 becomes 1.50, and total
     * becomes 11.50.
     */
    private fun getArgs() = with(arguments) {
        amount = (this?.getSerializable("arg.amount") as BigDecimal).setScale(
            2,
            RoundingMode.HALF_EVEN
        )
        val tip =
            (this?.getSerializable("arg.tip") as BigDecimal).setScale(2, RoundingMode.HALF_EVEN)
        // May stay null. It is passed as is to shared preferences, the result arguments and the
        // pinpad broadcast.
        externalId = this?.getString("arg.externalId")
        total = amount.add(tip.setScale(2, RoundingMode.HALF_EVEN)) ?: BigDecimal(0.0)
        // The safe cast yields null instead of throwing when the stored value is not an
        // IntegratorType.
        integratorType = this?.getSerializable("arg.integrator.type") as? IntegratorType
        terminalTransactionType =
            this?.getSerializable("arg.terminal.trans.type") as? TerminalTransactionType

        coupons = this?.getStringArrayList("arg.coupons")
    }

    /**
     * Used only when the SDK was not yet initialized. On success it sends the same OnViewCreated
     * intent as the direct path, so the view model starts once on either path. On a configuration
     * error it closes the activity.
     */
    private val configListener = object : FenlebexPos.WposConfigListener {
        override fun onWposFinishConfig() {
            viewModel.onIntent(CardTransactionIntent.OnViewCreated)
        }

        override fun onWposErrorConfig(e: Exception) {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Concatenates the current epoch milliseconds with the terminal id. The result identifies
        // this session's log capture.
        val controlNumber = "${Date().time}${viewModel.terminalId}"
        LogHandler.startCapturingLogs()
        LogHandler.initEntities(
            viewModel.app,
            controlNumber,
            Date().time,
            this.toString(),
            viewModel.storeId,
            viewModel.storeBranchId
        )
        // Must run before the observers and before OnViewCreated, because effect handlers read
        // total, amount and externalId.
        getArgs()
        // Only nextIntent is inspected. NoIntent and OnViewCreated need no UI work here.
        viewModel.viewState.observe(viewLifecycleOwner) {
            when (val intent = it.nextIntent) {
                is CardTransactionIntent.NoIntent,
                is CardTransactionIntent.OnViewCreated -> Unit
                is CardTransactionIntent.ChangeStatusBarColorIntent -> {
                    // Purple while loading, white otherwise.
                    if (intent.isLoading) {
                        (requireActivity() as CardTransactionActivity).setPurpleStatusColor()
                    } else {
                        (requireActivity() as CardTransactionActivity).setWhiteStatusColor()
                    }
                }

                is CardTransactionIntent.ShowLoadingLabelsIntent -> {
                    showRecoveryTransactionLabels()
                }

                is CardTransactionIntent.ProcessRefundTransactionsIntent -> {
                    // Hands the refund candidates, converted to a transaction page, and the search
                    // criteria back to the caller under result code 1001. The explicit Parcelable
                    // cast selects the Parcelable overload of putExtra and throws if the criteria
                    // object is not Parcelable.
                    requireActivity().apply {
                        setResult(
                            CardTransactionActivity.RESULT_OK_REFUND,
                            Intent().apply {
                                putExtra(
                                    "refundable.transactions",
                                    intent.refundCandidatesTransactions?.toTransactionPage()
                                )
                                putExtra(
                                    "refund.transaction.search.criteria",
                                    intent.transactionRefund as Parcelable?
                                )
                            }
                        )
                    }

                    // Finishing after setResult delivers that result to the calling activity.
                    requireActivity().finish()
                }
            }
        }
        // A new view, after a configuration change for example, gets the last effect again as it
        // subscribes; that one was already shown, so only the effects that follow are rendered.
        var shownEffect = viewModel.viewEffect.value
        viewModel.viewEffect.observe(viewLifecycleOwner) { if (it !== shownEffect) renderEffect(it); shownEffect = null }
        // If the SDK is already initialized, the view model starts at once. Otherwise start waits
        // for configListener.
        if (FenlebexPos.isPosSdkInitialized()) {
            viewModel.onIntent(CardTransactionIntent.OnViewCreated)
        } else {
            FenlebexPos.Builder()
                .context(requireContext())
                .addConfigListener(configListener)
                .build()
                .init()
        }

        // Cancel sets result 14, broadcasts a pinpad event with error 10012, result -1 and no
        // response, and then closes the activity.
        binding.btnCancel.setOnClickListener {
            requireActivity().setResult(14)
            setPinpadEvent(WposErrorCode.ERR_TRX_CANCELED_KIOSK, -1, null)
            requireActivity().finish()
        }

        // In refund mode the title asks for a card to start the refund. The amount row is hidden
        // with INVISIBLE, which keeps its layout space.
        when (viewModel.terminalTransactionType) {
            TerminalTransactionType.AUTH -> Unit
            TerminalTransactionType.REFUND -> {
                binding.tvTitle.text = resources.getString(R.string.insert_card_to_start_refund)
                binding.llAmount.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Cycles through the three labels of request_transaction_status. The code assumes each label
     * ends in three dot characters, so every label needs at least three characters.
     * ValueAnimator.ofInt(0, 6) over 6000 ms gives roughly one step per second. Each integer value
     * repeats across several frames, so every branch below runs more than once per step.
     */
    private fun showRecoveryTransactionLabels() {
        val requestTransactionLabels =
            resources.getStringArray(R.array.request_transaction_status)
        var spannableString = SpannableString(requestTransactionLabels[0])
        // Set when all three dots have been shown (i == 3) and cleared at the next i == 0. This
        // way the label advances only once per cycle even though value 0 is delivered on many
        // frames.
        var textAlreadyShown = false
        val fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)

        binding.llRecoverTransactionsStatus.startAnimation(fadeIn)

        // Cycles through the status labels, revealing the trailing three dots one by one
        recoveryTransactionAnimation = ValueAnimator.ofInt(0, 6).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 6000
            addUpdateListener { animation ->
                val i = animation.animatedValue as Int

                // On the first cycle textAlreadyShown is false, so the first label stays. On later
                // cycles the label advances 0 to 1 to 2 to 0, and unknown text falls back to label
                // 0.
                if (i == 0) {
                    if (textAlreadyShown) {
                        // Undoes nothing set by this code, but makes the view visible again after
                        // the fade-out started at i == 3.
                        binding.tvRecoverTransactionStatus.visibility = View.VISIBLE
                        textAlreadyShown = false
                        spannableString = when {
                            spannableString.toString() == requestTransactionLabels[0] -> SpannableString(
                                requestTransactionLabels[1]
                            )

                            spannableString.toString() == requestTransactionLabels[1] -> SpannableString(
                                requestTransactionLabels[2]
                            )

                            spannableString.toString() == requestTransactionLabels[2] -> SpannableString(
                                requestTransactionLabels[0]
                            )

                            else -> SpannableString(requestTransactionLabels[0])
                        }
                    }

                    // Paints the last three characters transparent. The dots keep their space, so
                    // revealing them later does not shift the text.
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.transparent
                            )
                        ),
                        spannableString.length - 3,
                        spannableString.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.tvRecoverTransactionStatus.setText(
                        spannableString,
                        TextView.BufferType.SPANNABLE
                    )
                    binding.tvRecoverTransactionStatus.invalidate()
                }

                // Paints from the start through one more dot per step, drawn over the transparent
                // span. For a 10-character label, i = 1 covers 0..8 and i = 3 covers 0..10.
                if (i in 1..3) {
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.ghost_white
                            )
                        ),
                        0,
                        spannableString.length - 3 + i,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.tvRecoverTransactionStatus.setText(
                        spannableString,
                        TextView.BufferType.SPANNABLE
                    )
                    binding.tvRecoverTransactionStatus.invalidate()

                    // After the third dot the text fades out, and the flag schedules a label
                    // change at the next cycle start.
                    if (i == 3) {
                        val fadeOut = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
                        binding.tvRecoverTransactionStatus.startAnimation(fadeOut)
                        textAlreadyShown = true
                    }
                }

                // Fades the view back in before the next i == 0 swaps in the following label.
                if (i == 5) {
                    binding.tvRecoverTransactionStatus.startAnimation(
                        AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                    )
                }
            }
            start()
        }
    }

    /**
     * end() stops the infinitely repeating animator. Logs are finished here even when
     * closeSaveLogs already finished and saved them.
     */
    override fun onDestroy() {
        super.onDestroy()
        recoveryTransactionAnimation?.end()
        LogHandler.finishLogs()
    }

    /**
     * Maps each view model effect to a dialog, a result screen or closing the activity.
     */
    private fun renderEffect(effect: CardTransactionEffect) {
        when (effect) {
            is DoNothingEffect -> Unit
            is ShowSelectApplicationDialog -> showSelectApplicationDialog(effect.candidateAppDataTlvList)
            is ShowChipPinPadDialog -> showPinPadDialog(effect.pinType, effect.handlePinpadResult)
            is ShowCvvDialog -> showCvvDialog(
                effect.confirmPurchaseAction,
                effect.cancelPurchaseAction
            )

            is ShowValerasDialog -> showValerasDialog(
                effect.confirmPurchaseAction,
                effect.cancelPurchaseAction
            )

            is ShowCalculator -> {
                // Stores the amount and externalId in shared preferences before the activity
                // closes.
                saveData()
                requireActivity().finish()
            }

            is ShowMsiDialog -> showMsiDialog(effect.msiModel, effect.total, effect.promotionAction)

            is ShowSuccessTransaction -> {
                // Reads the latest response from viewState. Validator decides between APPROVED,
                // which passes the response on, and OFFLINE_DECLINED, which passes none.
                with(viewModel.viewState.value) {
                    this?.dataBinding?.transactionResponse.run {
                        when {
                            Validator().isValidSuccessTransStatus(this) -> {
                                showTransactionResult(
                                    0,
                                    TransactionResult.APPROVED.value,
                                    this
                                )
                            }

                            else -> showTransactionResult(
                                0,
                                TransactionResult.OFFLINE_DECLINED.value
                            )
                        }
                    }
                }
            }

            is ShowDeclinedTransaction -> {
                // Declines save the captured logs before the result screen replaces this fragment.
                closeSaveLogs()

                with(viewModel.viewState.value) {
                    this?.dataBinding?.transactionResponse.run {
                        when {
                            // A decline not made by the issuer shows OFFLINE_DECLINED with no
                            // response. An issuer decline shows ONLINE_DECLINED with the response
                            // attached.
                            Validator().isNotIssuerDecline(this) ->
                                showTransactionResult(
                                    0,
                                    TransactionResult.OFFLINE_DECLINED.value
                                )

                            else -> showTransactionResult(
                                0,
                                TransactionResult.ONLINE_DECLINED.value,
                                this
                            )
                        }
                    }
                }
            }

            is ShowErrorTransaction -> {
                closeSaveLogs()
                showTransactionResult(effect.errorCode, effect.trxResult)
            }

            is ShowUnsuccessfulOperation -> {
                // Uses the reversal response, not the original transaction response, together with
                // the effect's error code.
                with(viewModel.viewState.value) {
                    this?.dataBinding?.reverseTransactionResponse.run {
                        showTransactionResult(
                            effect.errorCode,
                            TransactionResult.UNSUCCESSFUL_OPERATION.value,
                            this
                        )
                    }
                }
            }

            is ShowAlertDialogAndRestartTransaction -> {
                // Unlisted codes fall back to the same read_failed text as code 29.
                val alertMessage = when (effect.errorCode) {
                    29 -> getString(R.string.read_failed)
                    1001 -> getString(R.string.use_ic)
                    1003 -> getString(R.string.could_not_read_try_again_with_chip)
                    1040 -> getString(R.string.see_phone_for_instructions)
                    else -> getString(R.string.read_failed)
                }

                // Dismisses any open application-selection sheet so it does not stay over the
                // alert.
                dualChipBottomSheetFragment?.dismiss()
                // On accept, the current card-reader operation is cancelled before the reader
                // restarts. The flag is true only for code 1040.
                AcceptDialog(alertMessage) {
                    WisePosSdk.getInstance().cardReader.cancelOperation()
                    viewModel.startReaderAgain(effect.errorCode == 1040)
                }.show(requireActivity().supportFragmentManager, tag)
            }

            is ShowAlertDialogAndExit -> {
                // Code 7043 shows the low_battery text. Every other code shows the generic
                // error_trx text. Accepting closes the activity.
                val dialogText =
                    if (effect.errorCode == 7043) getString(R.string.low_battery)
                    else getString(R.string.error_trx)

                dualChipBottomSheetFragment?.dismiss()
                AcceptDialog(dialogText) {
                    requireActivity().finish()
                }.show(requireActivity().supportFragmentManager, tag)
            }

            is ShowErrorTimeOut -> when (effect.terminalTransactionType) {
                TerminalTransactionType.AUTH -> {
                    closeSaveLogs()

                    showTransactionResult(effect.errorCode, effect.trxResult)
                }

                TerminalTransactionType.REFUND -> {
                    showRefundErrorScreen(effect.errorCode)
                }
            }

            is ShowRefundableTransactionsFailed -> {
                // Closes with result code 222 and no data.
                requireActivity().setResult(222)
                requireActivity().finish()
            }
        }
    }

    /**
     * Shows the candidate applications from the card for the user to choose.
     */
    private fun showSelectApplicationDialog(candidateAppDataTlvList: List<String>) {
        // Stored in the field so that the alert effects can dismiss the sheet later.
        dualChipBottomSheetFragment =
            MultiApplicationSelectBottomSheetFragment.newInstance(candidateAppDataTlvList)
        dualChipBottomSheetFragment!!.show(
            requireActivity().supportFragmentManager,
            CardTransactionFragment.javaClass.name
        )
        // The choice is sent to the view model only after the sheet is dismissed.
        dualChipBottomSheetFragment!!.setContinueActionButton { selectedAppAID, selectedAppIndex ->
            dualChipBottomSheetFragment!!.dismiss()
            viewModel.onEvent(CardTransactionEvent.OnApplicationSelected(selectedAppAID, selectedAppIndex))
        }
    }

    /**
     * The sheet cannot be cancelled, so the user must press one of the two buttons. Each button
     * runs its action and then dismisses the sheet.
     */
    private fun showValerasDialog(
        confirmPurchaseAction: () -> Unit,
        cancelPurchaseAction: () -> Unit
    ) {
        val dialogBinding = DialogValerasBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.show()
        dialogBinding.btnConfirmPurchase.setOnClickListener {
            confirmPurchaseAction.invoke()
            dialog.dismiss()
        }
        dialogBinding.btnCancel.setOnClickListener {
            cancelPurchaseAction.invoke()
            dialog.dismiss()
        }
    }

    /**
     * Writes the amount as its plain string, for example "10.00", and externalId to the
     * amount_data preferences. apply() writes to disk asynchronously.
     */
    fun saveData() {
        val sharedPref =
            requireContext().getSharedPreferences("amount_data", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("amount", amount.toString())
            putString("reference", externalId)
            apply()
        }
    }

    /**
     * The sheet is dismissed before the callback runs. The entered CVV is passed with surrounding
     * whitespace trimmed.
     */
    private fun showCvvDialog(
        confirmPurchaseAction: (cvv: String) -> Unit,
        cancelPurchaseAction: () -> Unit
    ) {
        val dialogBinding = DialogCvvBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.show()
        dialogBinding.btnConfirm.setOnClickListener {
            dialog.dismiss()
            confirmPurchaseAction.invoke(dialogBinding.edtCvv.text.toString().trim())
        }
        dialogBinding.btnCancel.setOnClickListener {
            cancelPurchaseAction.invoke()
            dialog.dismiss()
        }
    }

    /**
     * total.amount is force-unwrapped, so a null amount throws here. The chosen promotion is
     * forwarded unchanged, and this method does not dismiss the sheet.
     */
    private fun showMsiDialog(
        msiModel: MsiModel,
        total: Total,
        promotionAction: (promotion: Promotion) -> Unit
    ) {
        val bottomSheetFragment =
            MsiBottomSheetFragment.newInstance(msiModel, total.amount!!.toDouble())
        bottomSheetFragment.show(
            requireActivity().supportFragmentManager,
            CardTransactionFragment.javaClass.name
        )
        bottomSheetFragment.setContinueActionButton { promotion ->
            promotionAction(promotion)
        }
    }

    /**
     * The bundle keys are the ones PinpadDialog reads. The total is passed as a double, and the
     * status bar stays white while the pad is shown.
     */
    private fun showPinPadDialog(pinType: Int, handlePinpadResult: (Int, Int) -> Unit) {
        val args = Bundle()
        viewModel.logMsg("pinType: $pinType")
        args.putInt("PinType", pinType)
        args.putInt("Title", 1)
        args.putDouble("argTotal", total.toDouble())
        args.putString("Tips", "Press OK if no PIN")
        args.putString("PwdHint", "Enter PIN")
        val pinPadDialog = PinpadDialog(
            requireActivity(),
            Intent().putExtras(args),
            object : PinpadDialog.PinpadResultListener {
                // Logs the result and status words, restores the purple status bar, and then hands
                // both values to the effect's callback.
                override fun onPinpadResultListener(result: Int, sw1sw2: Int) {
                    viewModel.logMsg("result de pin: $result")
                    viewModel.logMsg("sw1 sw1 de pin: $sw1sw2")
                    (requireActivity() as CardTransactionActivity).setPurpleStatusColor()
                    handlePinpadResult.invoke(result, sw1sw2)
                }
            }
        )

        (requireActivity() as CardTransactionActivity).setWhiteStatusColor()

        pinPadDialog.show()
    }

    /**
     * Broadcasts the outcome first, then replaces this fragment with the result screen. param1 to
     * param4 carry the error code, result, total and externalId.
     */
    private fun showTransactionResult(
        errorCode: Int,
        transactionResult: Int,
        transactionResponse: TransactionResponse? = null
    ) {
        setPinpadEvent(errorCode, transactionResult, transactionResponse)
        // Reuses and mutates this fragment's own arguments bundle. The original keys, such as
        // arg.amount, therefore also reach the result fragment.
        val args = arguments ?: Bundle()
        args.putInt("param1", errorCode)
        args.putInt("param2", transactionResult)
        args.putDouble("param3", total.toDouble())
        args.putString("param4", externalId)
        args.putSerializable("arg.integrator.type", integratorType)

        // Transaction fields are stored as strings. A null field becomes the text "null" because
        // Kotlin's toString on a null receiver returns "null".
        transactionResponse?.run {
            with(transaction) {
                args.putString("amount", this?.amount.toString())
                args.putString("ticketId", this?.ticket?.ticketId.toString())
                args.putString("methodType", this?.ticket?.paymentMethod)
                args.putString("tip", this?.tip.toString())
                args.putString("terminalId", this?.terminalId)
                args.putString("cashBack", this?.cashBack.toString())
                args.putString("date", this?.transDate.toString())
            }
            args.putSerializable("transactionResponse", this)
        }

        // commitNow performs the replacement synchronously. This fragment is then removed, which
        // eventually triggers onDestroy.
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        transaction.replace(R.id.container, ResultTransactionFragment.newInstance(args))
            .commitNow()
    }

    /**
     * Unlike showTransactionResult, this method sends no pinpad broadcast and passes only the
     * error code on top of the existing arguments.
     */
    private fun showRefundErrorScreen(errorCode: Int) {
        val args = arguments ?: Bundle()
        args.putInt("param1", errorCode)

        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        transaction.replace(
            R.id.container,
            ResultRefundFragment.newInstance(args)
        ).commitNow()
    }

    /**
     * Stops capturing first, then persists what was captured through the view model's repository.
     */
    private fun closeSaveLogs() {
        LogHandler.finishLogs()
        LogHandler.saveLogs(requireContext(), viewModel.logsRepository)
    }

    /**
     * Does nothing unless the pinpad is enabled. A missing response makes the transaction id extra
     * the text "null". LocalBroadcastManager delivers only to receivers in this app process.
     */
    private fun setPinpadEvent(
        errorCode: Int,
        transactionResult: Int,
        transactionResponse: TransactionResponse? = null
    ) {
        if (viewModel.isEnablePinpad) {
            val intent = Intent("pinpadEvent")
            intent.putExtra(getString(R.string.argTrxIdPinpad), transactionResponse?.transaction?.transactionId.toString())
            intent.putExtra(getString(R.string.argReferencePinpad), externalId)
            intent.putExtra(
                getString(R.string.argTransactionResultPinpad),
                transactionResult
            )
            intent.putExtra(getString(R.string.argTxrErrorPinpad), errorCode)

            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        }
    }

    companion object {

        /**
         * Any null args leave arguments null. getArgs then throws on the first forced cast.
         */
        fun newInstance(args: Bundle?): CardTransactionFragment {
            return CardTransactionFragment().apply {
                arguments = args
            }
        }
    }
}
