/*
 * Shows the outcome of one card transaction and decides what happens when the user taps a button.
 * onCreate reads the error code, result code, total, reference, transaction response and
 * integrator type from the arguments, and reads the pinpad flag from the store config.
 * onCreateView and onViewCreated then render the title, description, total and button labels, and
 * onStart plays the matching animation. The button listeners either finish the activity with a
 * result code and extras, replace this fragment with a new CardTransactionFragment or
 * SignatureFragment using the same arguments, or send a local pinpad broadcast. Every field is set
 * in onCreate and only read afterwards, so the lifecycle order onCreate, onCreateView,
 * onViewCreated, onStart is what makes the state valid. The bundle keys are shared with the refund
 * result fragment.
 */
package com.fenlebex.wpos6.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.FragmentResultTransactionBinding
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.signature.SignatureFragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import javax.inject.Inject

const val ARG_ERROR_CODE = "param1"
const val ARG_TRX_RESULT = "param2"
const val ARG_TRX_TOTAL = "param3"
const val ARG_PINPAD_REFERENCE = "param4"

/**
 * Hilt injects repository before onCreate runs, so onCreate can read the store config straight
 * away.
 */
@AndroidEntryPoint(Fragment::class)
class ResultTransactionFragment : Hilt_ResultTransactionFragment() {

    /**
     * Assigned in onCreateView. onViewCreated, onStart and the click listeners all read it, and
     * reading it before inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentResultTransactionBinding
    /**
     * The -1 defaults below survive only when arguments is null. When the bundle exists but a key
     * is missing, Bundle.getInt and getDouble return 0 and 0.0 instead.
     */
    private var errorCode = -1
    private var trxResult = -1
    private var trxTotal = -1.0
    /**
     * Sent as the reference extra in the pinpad broadcast. It is empty when the key is missing or
     * holds null.
     */
    private var pinpadReference = ""
    /**
     * Source of responseCode for the bank message, authResponseCode for the decline extra and
     * pendingSignature for the approved path. When it is null, those give "", "" and false.
     */
    private var transactionResponse : TransactionResponse? = null
    /**
     * Chooses which message table the description uses, which click branch runs, and whether the
     * button always reads "continue". It is false whenever the store config is null.
     */
    private var isPinpadEnable = false
    /**
     * Read only to decide whether the cancel button is visible.
     */
    private var integratorType : IntegratorType = IntegratorType.FENLEBEX

    /**
     * Read synchronously in onCreate and again inside a coroutine in setPinpadEvent.
     */
    @Inject
    lateinit var repository: StoreConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the whole block is skipped and every field keeps its initial value.
        arguments?.let {
            // A bundle without param1 yields errorCode 0. Both message tables map 0 to an empty
            // description.
            errorCode = it.getInt(ARG_ERROR_CODE)
            trxResult = it.getInt(ARG_TRX_RESULT)
            trxTotal = it.getDouble(ARG_TRX_TOTAL)
            pinpadReference = it.getString(ARG_PINPAD_REFERENCE) ?: ""
            // A missing key gives null. A value of another type makes this plain cast throw,
            // unlike the safe cast used for the integrator type.
            transactionResponse = it.getSerializable("transactionResponse") as TransactionResponse?
            val integrator = arguments?.getSerializable("arg.integrator.type") as? IntegratorType ?: IntegratorType.FENLEBEX
            // Falls back to the field's initial integrator type when the key is absent or holds
            // another type.
            integratorType = integrator
        }

        // Blocks the calling thread until the store config has been read, so isPinpadEnable is
        // final before onCreateView and onViewCreated use it.
        runBlocking {
            val storeConfig = repository.getStoreConfig()
            isPinpadEnable = storeConfig?.isPinpadEnable ?: false
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentResultTransactionBinding.inflate(inflater, container, false)
        (requireActivity() as CardTransactionActivity).setWhiteStatusColor()
        // Sets a default activity result right away. Every later path that calls finish() without
        // its own setResult (cancel, dismiss, the pinpad error-code branch) reports this code. For
        // example, errorCode 14 followed by a cancel tap finishes the activity with result 14.
        requireActivity().setResult(errorCode)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title depends on trxResult alone, except for OPERATION_IN_PROGRESS, where errorCode
        // 10013 changes it.
        binding.tvResult.text = getTitleMessage()

        // When trxResult equals 2, the description is the bank message for the response code. That
        // same text goes back to the caller as the issuer.error extra, replacing the data-less
        // result set in onCreateView. Any other value takes the description from one of the two
        // error-code tables.
        val message = if (trxResult == TransactionResult.ONLINE_DECLINED.value) {
            val errorMessage = getBankMessage(transactionResponse, requireActivity())
            val data = Intent().apply {
                putExtra("issuer.error", errorMessage)
            }
            requireActivity().setResult(errorCode, data)
            errorMessage
        }else{
            // The two tables differ. For example, 10013, 2104, 125 and 10006 have text only in
            // getErrorMessage, so with the pinpad enabled they show an empty description.
            if (!isPinpadEnable) {
                getErrorMessage()
            } else {
                getPinpadErrorMessage()
            }
        }
        binding.tvResultDescription.text = message

        // Formats with the default locale. For example, 1234.5 becomes "$1,234.50", and the
        // default -1.0 becomes "$-1.00".
        binding.tvTotal.text = String.format("$%,.2f", trxTotal)

        // Each branch checks the same conditions in a fixed order, and the first match wins: in
        // progress, unsuccessful without errorCode 10000, online declined, approved, the listed
        // error codes, then everything else. Moving a check changes which outcome a code reaches.
        binding.btnAction.setOnClickListener {
            if (isPinpadEnable) {
                // On the pinpad path, an in-progress result always finishes with 999, whatever the
                // errorCode.
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value) {
                    if (errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                        requireActivity().setResult(CardTransactionActivity.RESULT_PENDING_CONFIRMATION)
                        requireActivity().finish()
                    } else {
                        requireActivity().setResult(CardTransactionActivity.RESULT_PENDING_CONFIRMATION)
                        requireActivity().finish()
                    }
                    return@setOnClickListener
                }

                // Copies every fragment argument into the result. Unsuccessful with errorCode
                // 10000 skips this, fails the later trxResult checks, and ends in the final else,
                // which keeps the result from onCreateView.
                if (trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value && errorCode != WposErrorCode.ERR_NO_NETWORK) {
                    val data = Intent().apply {
                        putExtras(requireArguments())
                    }
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                    requireActivity().finish()
                    return@setOnClickListener
                }

                // The issuer auth code is "" when any link from transactionResponse down to the
                // ticket is null. The result code 10001 lets the caller tell a decline apart from
                // the 1000 success-style results.
                if (trxResult == TransactionResult.ONLINE_DECLINED.value) {
                    val data = Intent().apply {
                        val issuerAuthResponseCode = transactionResponse?.transaction?.ticket?.authResponseCode.orEmpty()
                        putExtra("issuer.error", issuerAuthResponseCode)
                    }
                    requireActivity().setResult(WposErrorCode.ERR_TRX_DECLINED, data)
                    requireActivity().finish()
                    return@setOnClickListener
                }

                if (trxResult == TransactionResult.APPROVED.value) {
                    // A null response or a null flag counts as no pending signature.
                    val pendingSignature = transactionResponse?.transaction?.pendingSignature ?: false
                    if (pendingSignature) {
                        // Keeps the activity open and hands the same arguments to
                        // SignatureFragment instead of finishing.
                        showSignatureFragment()
                    } else {
                        val data = Intent().apply {
                            putExtras(requireArguments())
                        }
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                        requireActivity().finish()
                    }
                } else if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED || errorCode == 1001 || errorCode == 13
                    || errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES || errorCode == WposErrorCode.ERR_TRX_DECLINED
                ) {
                    // With the pinpad enabled, these codes close the activity exactly like the
                    // final else. The result stays whatever was last set.
                    requireActivity().finish()
                } else {
                    // Dismiss
                    requireActivity().finish()
                }
            } else {
                // Without the pinpad, an in-progress result with errorCode 10013 retries in place.
                // The card screen is rebuilt from the same arguments, and commitNow applies the
                // replacement before the listener returns.
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value) {
                    if (errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                        // Try again Trx
                        val transaction = requireActivity().supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        transaction.replace(
                            R.id.container,
                            CardTransactionFragment.newInstance(requireArguments())
                        ).commitNow()
                    } else {
                        requireActivity().setResult(CardTransactionActivity.RESULT_PENDING_CONFIRMATION)
                        requireActivity().finish()
                    }
                    return@setOnClickListener
                }

                // From here down, the unsuccessful, declined and approved checks repeat the pinpad
                // branch step for step.
                if (trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value && errorCode != WposErrorCode.ERR_NO_NETWORK) {
                    val data = Intent().apply {
                        putExtras(requireArguments())
                    }
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                    requireActivity().finish()
                    return@setOnClickListener
                }

                if (trxResult == TransactionResult.ONLINE_DECLINED.value) {
                    val data = Intent().apply {
                        val issuerAuthResponseCode = transactionResponse?.transaction?.ticket?.authResponseCode.orEmpty()
                        putExtra("issuer.error", issuerAuthResponseCode)
                    }
                    requireActivity().setResult(WposErrorCode.ERR_TRX_DECLINED, data)
                    requireActivity().finish()
                    return@setOnClickListener
                }

                if (trxResult == TransactionResult.APPROVED.value) {
                    // Holds the pendingSignature flag, defaulting to false.
                    val pendingSignature = transactionResponse?.transaction?.pendingSignature ?: false
                    if (pendingSignature) {
                        showSignatureFragment()
                    } else {
                        val data = Intent().apply {
                            putExtras(requireArguments())
                        }
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, data)
                        requireActivity().finish()
                    }
                } else if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED || errorCode == 1001 || errorCode == 13
                    || errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES || errorCode == WposErrorCode.ERR_TRX_DECLINED
                ) {
                    // Again Contact / Contactless view
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    // Without the pinpad, the listed error codes reopen the card screen with the
                    // same arguments instead of closing. This matches the retry and chip labels
                    // getButtonMessage gives most of these codes.
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    transaction.replace(
                        R.id.container,
                        CardTransactionFragment.newInstance(requireArguments())
                    ).commitNow()
                } else {
                    // Dismiss
                    requireActivity().finish()
                }
            }
        }

        // setPinpadEvent only starts a coroutine, so finish() is called without waiting for the
        // broadcast. The activity result stays what was last set.
        binding.btnCancel.setOnClickListener {
            setPinpadEvent()
            requireActivity().finish()
        }

        // && binds tighter than ||, so each line is one (error code AND integrator type) pair. For
        // example, errorCode 13 with either of the two listed integrator types shows the button,
        // while errorCode 13 with any other type, or errorCode 14 with any type, hides it.
        val showCancelButton = errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == 13 && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == WposErrorCode.ERR_TRX_DECLINED && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == WposErrorCode.ERR_NIP_TRIES_EXCEEDED && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL) ||
                               errorCode == 1001 && (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
        // isVisible = false sets GONE, so the hidden button takes no layout space.
        binding.btnCancel.isVisible = showCancelButton

        // Set last, after the listeners, but the label is independent of them. It comes only from
        // isPinpadEnable, trxResult and errorCode.
        binding.btnAction.text = getButtonMessage()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the animation replays when the screen comes back to the
        // foreground.
        binding.lottieTransactionResult.isVisible = true
        binding.lottieTransactionResult.setAnimation(getAnimation())
        binding.lottieTransactionResult.playAnimation()
        // Every result other than approved is drawn at 75% size in both axes.
        if (trxResult != TransactionResult.APPROVED.value) {
            binding.lottieTransactionResult.scaleX = 0.75f
            binding.lottieTransactionResult.scaleY = 0.75f
        }
    }

    companion object {
        /**
         * The caller's bundle becomes the arguments as is. It is later passed on to
         * CardTransactionFragment, SignatureFragment and result intents, so it must carry param1
         * to param4, transactionResponse and arg.integrator.type.
         */
        @JvmStatic
        fun newInstance(args: Bundle) =
            ResultTransactionFragment().apply {
                arguments = args
            }
    }

    /**
     * Both declined values share one title. In progress with errorCode 10013 reuses the
     * unsuccessful title, matching its failed animation and retry label. Any unlisted trxResult,
     * including the -1 default, gives an empty title.
     */
    private fun getTitleMessage(): String {
        return when (trxResult) {
            TransactionResult.APPROVED.value -> {
                getString(R.string.approved_trx)
            }

            TransactionResult.ERROR.value -> {
                getString(R.string.error_trx)
            }

            TransactionResult.ONLINE_DECLINED.value -> {
                getString(R.string.declined_trx)
            }

            TransactionResult.INVALID.value -> {
                getString(R.string.invalid_trx)
            }

            TransactionResult.OFFLINE_DECLINED.value -> {
                getString(R.string.declined_trx)
            }

            TransactionResult.UNSUCCESSFUL_OPERATION.value -> {
                getString(R.string.unsuccessful_operation)
            }

            TransactionResult.BLOCKED_CARD.value -> {
                getString(R.string.wpos6_blocked_card)
            }

            TransactionResult.OPERATION_IN_PROGRESS.value -> {
                if (errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                    getString(R.string.unsuccessful_operation)
                } else {
                    getString(R.string.transaction_in_progress)

                }
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Description table used when the pinpad is disabled. Code 0 and every unlisted code give "",
     * leaving the description blank.
     */
    private fun getErrorMessage(): String {
        return when (errorCode) {
            0 -> {
                ""
            }

            WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED -> {
                getString(R.string.contactless_limit_exceeded)
            }

            // Two codes share the timeout text here, while getPinpadErrorMessage lists only 13.
            13, WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST -> {
                getString(R.string.trx_timeout)
            }

            14 -> {
                getString(R.string.trx_cancelled_by_user)
            }

            WposErrorCode.ERR_SEL_APP_APDU_6283_APP_LOCK -> {
                getString(R.string.card_blocked_for_nip_tries)
            }

            125 -> {
                getString(R.string.card_no_present)
            }

            WposErrorCode.ERR_NO_NETWORK -> {
                getString(R.string.no_network_error)
            }

            WposErrorCode.ERR_TRX_DECLINED -> {
                getString(R.string.contact_issuer)
            }

            WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED -> {
                getString(R.string.vales_not_allowed)
            }

            WposErrorCode.ERR_NIP_TRIES_EXCEEDED -> {
                getString(R.string.nip_tries_exceeded)
            }

            WposErrorCode.ERR_CARD_REMOVED -> {
                getString(R.string.card_removed_verify_status)
            }

            WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES -> {
                getString(R.string.card_blocked_contact_issuer)
            }

            // 10010 and 10011 always share one text here. The pinpad table maps only 10011, and
            // its text there depends on trxResult.
            WposErrorCode.ERR_SERVER_TIMEOUT, WposErrorCode.ERR_OPERATION_IN_PROGRESS -> {
                getString(R.string.timeout_trx_error)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * The pinpad check comes first, so with the pinpad enabled the label is always "continue",
     * whatever the result. The later checks run top to bottom, and the first match returns.
     */
    private fun getButtonMessage(): String {
        if (isPinpadEnable) return getString(R.string.continue_text)

        if (trxResult == TransactionResult.APPROVED.value || trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value) {
            return getString(R.string.continue_text)
        }

        // In progress with errorCode 10013 offers a retry, matching the non-pinpad click path that
        // rebuilds the card screen. Any other in-progress code offers a status check instead.
        if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value) {
            if (errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                return getString(R.string.wpos6_retry)
            } else {
                return getString(R.string.check_status)
            }
        }


        // For failure results, 1000 and 1001 suggest the chip, 13, 10008 and 10013 suggest a
        // retry, and any other code offers cancel. For example, ERROR with 10008 shows the retry
        // label.
        if (trxResult == TransactionResult.ERROR.value
            || trxResult == TransactionResult.ONLINE_DECLINED.value
            || trxResult == TransactionResult.INVALID.value
            || trxResult == TransactionResult.OFFLINE_DECLINED.value
        ) {
            if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED || errorCode == 1001) {
                return getString(R.string.try_again_with_chip)
            }
            if (errorCode == 13 || errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES || errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                return getString(R.string.wpos6_retry)
            }
            return getString(R.string.wpos6_cancel)
        }
        // A blocked card gets the retry label even though its click outcome still depends on
        // errorCode.
        if (trxResult == TransactionResult.BLOCKED_CARD.value) {
            return getString(R.string.wpos6_retry)
        }
        // Reached by unlisted results, such as the -1 default.
        return getString(R.string.wpos6_cancel)
    }

    /**
     * Returns a raw resource id for the Lottie view. Only approved gets the success animation, and
     * only in progress without errorCode 10013 gets the warning. Every other case, including
     * unlisted results, falls back to failed.
     */
    private fun getAnimation(): Int {
        return when (trxResult) {
            TransactionResult.APPROVED.value -> {
                R.raw.wp6_success
            }

            TransactionResult.ERROR.value -> {
                R.raw.wp6_failed
            }

            TransactionResult.UNSUCCESSFUL_OPERATION.value -> {
                R.raw.wp6_failed
            }

            TransactionResult.OPERATION_IN_PROGRESS.value -> {
                if (errorCode == WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST) {
                    R.raw.wp6_failed
                } else {
                    R.raw.wp6_warning
                }
            }
            else -> R.raw.wp6_failed
        }
    }

    /**
     * commitNow removes this fragment synchronously, so nothing in the calling listener may touch
     * binding afterwards. The signature screen receives the same arguments bundle.
     */
    private fun showSignatureFragment() {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        with(transaction) {
            setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            replace(R.id.container, SignatureFragment.newInstance(requireArguments())).commitNow()
        }
    }

    /**
     * Public and given its inputs as parameters rather than reading fields. It uses the passed
     * activity for string lookup, so it works without this fragment's context. Matching is exact,
     * case-sensitive string equality, so "5" does not match "05". A null response, transaction or
     * responseCode, or any unlisted code, returns "".
     */
    fun getBankMessage(transactionResponse: TransactionResponse?, activity: Activity): String {
        return when (transactionResponse?.transaction?.responseCode) {
            "01" -> {
                activity.getString(R.string.bankMessage01)
            }

            "02" -> {
                activity.getString(R.string.bankMessage02)
            }

            "03" -> {
                activity.getString(R.string.bankMessage03)
            }

            "04" -> {
                activity.getString(R.string.bankMessage04)
            }

            "05" -> {
                activity.getString(R.string.bankMessage05)
            }

            "06" -> {
                activity.getString(R.string.bankMessage06)
            }

            "07" -> {
                activity.getString(R.string.bankMessage07)
            }

            "09" -> {
                activity.getString(R.string.bankMessage09)
            }

            "10" -> {
                activity.getString(R.string.bankMessage10)
            }

            "12" -> {
                activity.getString(R.string.bankMessage12)
            }

            "13" -> {
                activity.getString(R.string.bankMessage13)
            }

            "14" -> {
                activity.getString(R.string.bankMessage14)
            }

            "15" -> {
                activity.getString(R.string.bankMessage15)
            }

            "30" -> {
                activity.getString(R.string.bankMessage30)
            }

            "31" -> {
                activity.getString(R.string.bankMessage31)
            }

            "33" -> {
                activity.getString(R.string.bankMessage33)
            }

            "34" -> {
                activity.getString(R.string.bankMessage34)
            }

            "35" -> {
                activity.getString(R.string.bankMessage35)
            }

            "36" -> {
                activity.getString(R.string.bankMessage36)
            }

            "37" -> {
                activity.getString(R.string.bankMessage37)
            }

            "38" -> {
                activity.getString(R.string.bankMessage38)
            }

            "39" -> {
                activity.getString(R.string.bankMessage39)
            }

            "41" -> {
                activity.getString(R.string.bankMessage41)
            }

            "43" -> {
                activity.getString(R.string.bankMessage43)
            }

            "51" -> {
                activity.getString(R.string.bankMessage51)
            }

            "54" -> {
                activity.getString(R.string.bankMessage54)
            }

            "55" -> {
                activity.getString(R.string.bankMessage55)
            }

            "56" -> {
                activity.getString(R.string.bankMessage56)
            }

            "57" -> {
                activity.getString(R.string.bankMessage57)
            }

            "58" -> {
                activity.getString(R.string.bankMessage58)
            }

            "61" -> {
                activity.getString(R.string.bankMessage61)
            }

            "62" -> {
                activity.getString(R.string.bankMessage62)
            }

            "65" -> {
                activity.getString(R.string.bankMessage65)
            }

            "68" -> {
                activity.getString(R.string.bankMessage68)
            }

            "75" -> {
                activity.getString(R.string.bankMessage75)
            }

            "76" -> {
                activity.getString(R.string.bankMessage76)
            }

            "77" -> {
                activity.getString(R.string.bankMessage77)
            }

            "78" -> {
                activity.getString(R.string.bankMessage78)
            }

            "79" -> {
                activity.getString(R.string.bankMessage79)
            }

            "80" -> {
                activity.getString(R.string.bankMessage80)
            }

            "81" -> {
                activity.getString(R.string.bankMessage81)
            }

            "82" -> {
                activity.getString(R.string.bankMessage82)
            }

            "83" -> {
                activity.getString(R.string.bankMessage83)
            }

            "84" -> {
                activity.getString(R.string.bankMessage84)
            }

            "85" -> {
                activity.getString(R.string.bankMessage85)
            }

            "86" -> {
                activity.getString(R.string.bankMessage86)
            }

            "87" -> {
                activity.getString(R.string.bankMessage87)
            }

            "88" -> {
                activity.getString(R.string.bankMessage88)
            }

            "89" -> {
                activity.getString(R.string.bankMessage89)
            }

            "90" -> {
                activity.getString(R.string.bankMessage90)
            }

            "91" -> {
                activity.getString(R.string.bankMessage91)
            }

            "92" -> {
                activity.getString(R.string.bankMessage92)
            }

            "94" -> {
                activity.getString(R.string.bankMessage94)
            }

            "96" -> {
                activity.getString(R.string.bankMessage96)
            }

            "N0" -> {
                activity.getString(R.string.bankMessageN0)
            }

            "N1" -> {
                activity.getString(R.string.bankMessageN1)
            }

            "N2" -> {
                activity.getString(R.string.bankMessageN2)
            }

            "N3" -> {
                activity.getString(R.string.bankMessageN3)
            }

            "N4" -> {
                activity.getString(R.string.bankMessageN4)
            }

            "N5" -> {
                activity.getString(R.string.bankMessageN5)
            }

            "N6" -> {
                activity.getString(R.string.bankMessageN6)
            }

            "N7" -> {
                activity.getString(R.string.bankMessageN7)
            }

            "N8" -> {
                activity.getString(R.string.bankMessageN8)
            }

            "N9" -> {
                activity.getString(R.string.bankMessageN9)
            }

            "O0" -> {
                activity.getString(R.string.bankMessageO0)
            }

            "O1" -> {
                activity.getString(R.string.bankMessageO1)
            }

            "O2" -> {
                activity.getString(R.string.bankMessageO2)
            }

            "O3" -> {
                activity.getString(R.string.bankMessageO3)
            }

            "O4" -> {
                activity.getString(R.string.bankMessageO4)
            }

            "O6" -> {
                activity.getString(R.string.bankMessageO6)
            }

            "O7" -> {
                activity.getString(R.string.bankMessageO7)
            }

            "O8" -> {
                activity.getString(R.string.bankMessageO8)
            }

            "O9" -> {
                activity.getString(R.string.bankMessageO9)
            }

            "P0" -> {
                activity.getString(R.string.bankMessageP0)
            }

            "P1" -> {
                activity.getString(R.string.bankMessageP1)
            }

            "P2" -> {
                activity.getString(R.string.bankMessageP2)
            }

            "P3" -> {
                activity.getString(R.string.bankMessageP3)
            }

            "P4" -> {
                activity.getString(R.string.bankMessageP4)
            }

            "OS" -> {
                activity.getString(R.string.bankMessageOS)
            }

            "P6" -> {
                activity.getString(R.string.bankMessageP6)
            }

            "P7" -> {
                activity.getString(R.string.bankMessageP7)
            }

            "P8" -> {
                activity.getString(R.string.bankMessageP8)
            }

            "P9" -> {
                activity.getString(R.string.bankMessageP9)
            }

            "Q0" -> {
                activity.getString(R.string.bankMessageQ0)
            }

            "Q1" -> {
                activity.getString(R.string.bankMessageQ1)
            }

            "Q2" -> {
                activity.getString(R.string.bankMessageQ2)
            }

            "Q3" -> {
                activity.getString(R.string.bankMessageQ3)
            }

            "Q4" -> {
                activity.getString(R.string.bankMessageQ4)
            }

            "PS" -> {
                activity.getString(R.string.bankMessagePS)
            }

            "Q5" -> {
                activity.getString(R.string.bankMessageQ5)
            }

            "Q6" -> {
                activity.getString(R.string.bankMessageQ6)
            }

            "Q7" -> {
                activity.getString(R.string.bankMessageQ7)
            }

            "Q8" -> {
                activity.getString(R.string.bankMessageQ8)
            }

            "Q9" -> {
                activity.getString(R.string.bankMessageQ9)
            }

            "R0" -> {
                activity.getString(R.string.bankMessageR0)
            }

            "R1" -> {
                activity.getString(R.string.bankMessageR1)
            }

            "R2" -> {
                activity.getString(R.string.bankMessageR2)
            }

            "R3" -> {
                activity.getString(R.string.bankMessageR3)
            }

            "R4" -> {
                activity.getString(R.string.bankMessageR4)
            }

            "R5" -> {
                activity.getString(R.string.bankMessageR5)
            }

            "R6" -> {
                activity.getString(R.string.bankMessageR6)
            }

            "R7" -> {
                activity.getString(R.string.bankMessageR7)
            }

            "R8" -> {
                activity.getString(R.string.bankMessageR8)
            }

            "S4" -> {
                activity.getString(R.string.bankMessageS4)
            }

            "S5" -> {
                activity.getString(R.string.bankMessageS5)
            }

            "S6" -> {
                activity.getString(R.string.bankMessageS6)
            }

            "S7" -> {
                activity.getString(R.string.bankMessageS7)
            }

            "S8" -> {
                activity.getString(R.string.bankMessageS8)
            }

            "S9" -> {
                activity.getString(R.string.bankMessageS9)
            }

            "T1" -> {
                activity.getString(R.string.bankMessageT1)
            }

            "T2" -> {
                activity.getString(R.string.bankMessageT2)
            }

            "T3" -> {
                activity.getString(R.string.bankMessageT3)
            }

            "T4" -> {
                activity.getString(R.string.bankMessageT4)
            }

            "T5" -> {
                activity.getString(R.string.bankMessageT5)
            }

            "T6" -> {
                activity.getString(R.string.bankMessageT6)
            }

            "T7" -> {
                activity.getString(R.string.bankMessageT7)
            }

            "T8" -> {
                activity.getString(R.string.bankMessageT8)
            }

            else -> ""
        }

    }

    /**
     * Reads the store config again inside lifecycleScope instead of using the isPinpadEnable
     * field. It broadcasts only when the pinpad is enabled and errorCode is one of the same five
     * codes that trigger a retry elsewhere. Otherwise the coroutine does nothing.
     */
    private fun setPinpadEvent() {
        lifecycleScope.launch {
            val storeConfig = repository.getStoreConfig()
            val isPinpadEnable = storeConfig?.isPinpadEnable ?: false
            if (isPinpadEnable && (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED ||
                errorCode == 1001 ||
                errorCode == 13 ||
                errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES ||
                errorCode == WposErrorCode.ERR_TRX_DECLINED)
            ) {
                // The action string "pinpadEvent" is what a receiver must register for. Each
                // extra's key comes from a string resource, so sender and receivers must use the
                // same resources.
                val data = Intent("pinpadEvent").apply {
                    // The transaction id extra is always sent as an empty string. Only the
                    // reference, result and error code carry values.
                    putExtra(getString(R.string.argTrxIdPinpad), "")
                    putExtra(getString(R.string.argReferencePinpad), pinpadReference)
                    putExtra(getString(R.string.argTransactionResultPinpad), trxResult)
                    putExtra(getString(R.string.argTxrErrorPinpad), errorCode)
                }
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process, and sendBroadcast returns without waiting for them.
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(data)
            }
        }
    }

    /**
     * Description table used when the pinpad is enabled. It has fewer codes than getErrorMessage,
     * and every unlisted code, including 10013, 2104, 125, 10006 and 10010, gives "".
     */
    private fun getPinpadErrorMessage(): String {
        return when (errorCode) {
            0 -> {
                ""
            }

            WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED -> {
                getString(R.string.contactless_limit_exceeded)
            }

            13 -> {
                getString(R.string.trx_timeout)
            }

            14 -> {
                getString(R.string.trx_cancelled_by_user)
            }

            WposErrorCode.ERR_NO_NETWORK -> {
                getString(R.string.no_network_error)
            }

            WposErrorCode.ERR_TRX_DECLINED -> {
                getString(R.string.contact_issuer)
            }

            WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED -> {
                getString(R.string.vales_not_allowed)
            }

            WposErrorCode.ERR_NIP_TRIES_EXCEEDED -> {
                getString(R.string.nip_tries_exceeded)
            }

            WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES -> {
                getString(R.string.card_blocked_contact_issuer)
            }

            // 10011 is the only code whose text depends on trxResult. It shows the pinpad
            // validation text while the operation is in progress and the timeout text otherwise.
            WposErrorCode.ERR_OPERATION_IN_PROGRESS -> {
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value) {
                    getString(R.string.validateTrxPinpad)
                } else {
                    getString(R.string.timeout_trx_error)
                }
            }
            else -> {
                ""
            }
        }
    }
}
