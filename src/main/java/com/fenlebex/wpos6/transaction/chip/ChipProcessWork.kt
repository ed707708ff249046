/*
 * Runs a chip sale once the reader hands the inserted card over. It answers the SDK's callbacks:
 * application selection and the PIN pad go to the screen, and when the kernel asks to go online it
 * reads and encrypts the card's EMV data, looks up the bank data (vale cards and MSI plans), offers
 * the MSI plans, posts the authorization and gives the host's answer back to the card. A post that
 * times out is recovered through status queries, and a failed or refused outcome is reversed. Every
 * step and outcome reaches the view model through ChipProcessResultState.
 */
package com.fenlebex.wpos6.transaction.chip

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.coupons.RedeemCouponItem
import com.fenlebex.repository.io.coupons.RedeemPromoCodeRequest
import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.PaymentMethod
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import com.fenlebex.repository.servicies.coupons.CouponsServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsPostServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.CardTransactionViewModel
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.utils.Convection
import com.fenlebex.wpos6.utils.LogHandler
import com.fenlebex.wpos6.utils.TLVList
import com.fenlebex.wpos6.utils.Validator
import com.wisepos.smartpos.WisePosException
import com.wisepos.smartpos.WisePosSdk
import com.wisepos.smartpos.keymanager.KeyManager
import com.wisepos.smartpos.transaction.TransProcess
import com.wisepos.smartpos.transaction.TransProcessListener
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

/**
 * TransProcessListener for one chip sale, handed back as the listener in each continueTransaction
 * call so the SDK's later callbacks return here. goOnline, requestPromotion and
 * processOnlineTransaction block the callback thread with runBlocking, so the kernel gets its
 * online answer only after the bank lookup, the MSI sheet and the host post finish. The state set
 * along the way (errorCode, promotion, transactionResponse, reverseTransaction) is what
 * onTransReturn and showErrorScreen read once the kernel reports the end.
 */
class ChipProcessWork(
    internal val viewModel: CardTransactionViewModel,
    private val total: Total,
    internal val chipResultState: ((ChipProcessResultState) -> Unit)? = null
) : TransProcessListener {

    private val transProcess: TransProcess = WisePosSdk.getInstance().transProcess
    /**
     * Slot 1 supplies the KSN sent with each post and is advanced after each post returns;
     * encryptTLV also encrypts through this manager.
     */
    private val keyManager: KeyManager = WisePosSdk.getInstance().keyManager

    /**
     * -1 means no step recorded a failure. The PIN pad, the host failure callbacks and
     * processOnlineTransaction set it, and onTransReturn picks the screen from it once the kernel
     * reports back.
     */
    internal var errorCode = -1
    internal var REVERSE_INTENT = 0
    internal val MAX_INTENT = 5
    internal var isAmex = false
    /**
     * PromotionCallback sets this when a plan is chosen on the MSI sheet, and
     * buildFinancialTransaction sends its transIdentifier, so A_NORMAL goes out when no plan is
     * offered or chosen.
     */
    internal var promotion = Promotion.A_NORMAL

    /**
     * updateLocationIfAvailable only ever sets these and never clears them, so a later lookup that
     * finds no fix leaves the earlier coordinates in place.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * The host's answer is set once the post, or its status recovery, resumes, and stays null when
     * no answer came. showErrorScreen and redeemCoupons read it after the kernel's last callback.
     */
    private var transactionResponse: TransactionResponse? = null
    /**
     * The authorization as sent, which is the source of any Reverse. When it is null,
     * showErrorScreen shows the result without reversing.
     */
    private var reverseTransaction: FinancialTransaction? = null

    override fun onWaitCard() {
        viewModel.logMsg("on Wait card")
    }

    /**
     * With no error, returnType picks the next step: 3 goes online, 7 resumes the kernel, 8
     * redeems the coupons and shows success, and the others show an outcome. With an error, only
     * returnType 4 is answered.
     */
    override fun onTransReturn(returnType: Int, error: Int, interactionPoint: Int) {
        viewModel.logMsg("return type chip: $returnType interaction point: $interactionPoint error: $error")

        if (error != 0) {
            // Only a terminated transaction reaches the screen; the PIN pad's outcome is already in
            // errorCode.
            if (returnType == 4) {
                when (errorCode) {
                    WposErrorCode.ERR_OPERATION_IN_PROGRESS -> showResult(errorCode, TransactionResult.OPERATION_IN_PROGRESS)
                    else -> showErrorScreen(errorCode, TransactionResult.ERROR, ReverseType.RETURN_TRANS_TERMINATED)
                }
            }
            return
        }

        when (returnType) {
            3 -> goOnline()
            7 -> transProcess.continueTransaction(null, this)
            8 -> {
                redeemCoupons()
                chipResultState?.invoke(ChipProcessResultState.ShowSuccessTransaction)
            }

            // An errorCode still at -1 means nothing failed on this side, so the outcome is shown
            // as an online decline. TIMEOUT_TO_HOST is the one reverse type that showErrorScreen
            // still reverses after a host decline.
            9 -> when (errorCode) {
                -1 -> showErrorScreen(errorCode, TransactionResult.ONLINE_DECLINED, ReverseType.EMV_FAILED)
                WposErrorCode.ERR_OPERATION_IN_PROGRESS -> showResult(errorCode, TransactionResult.OPERATION_IN_PROGRESS)
                WposErrorCode.ERR_NO_NETWORK -> showResult(errorCode, TransactionResult.UNSUCCESSFUL_OPERATION)
                WposErrorCode.ERR_SERVER_TIMEOUT -> showErrorScreen(errorCode, TransactionResult.UNSUCCESSFUL_OPERATION)
                WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST -> showErrorScreen(errorCode, TransactionResult.ONLINE_DECLINED, ReverseType.TIMEOUT_TO_HOST)
                // processOnlineTransaction sets 1001 for host codes 05, 12 and 13, and these go to
                // the screen without a reverse.
                1001 -> showResult(errorCode, TransactionResult.ERROR)
                else -> showErrorScreen(errorCode, TransactionResult.ERROR)
            }

            // If no failure was recorded, the card is shown as blocked with ERR_TRX_DECLINED in
            // place of -1.
            6 -> when (errorCode) {
                -1 -> showResult(WposErrorCode.ERR_TRX_DECLINED, TransactionResult.BLOCKED_CARD)
                else -> showErrorScreen(errorCode, TransactionResult.OFFLINE_DECLINED)
            }

            5 -> showResult(errorCode, TransactionResult.OFFLINE_DECLINED)
            11 -> showErrorScreen(error, TransactionResult.OFFLINE_DECLINED, ReverseType.RETURN_GAC2_DECLINED)
        }
    }

    override fun onMultiAppSelection(candidateAppDataTlvList: List<String>, isFirstSelect: Boolean) {
        viewModel.logMsg("onMultiAppSelection isFirstSelect: $isFirstSelect")
        // toList copies the SDK's list, so the dialog keeps its own candidates.
        chipResultState?.invoke(ChipProcessResultState.ShowSelectApplicationDialog(candidateAppDataTlvList.toList()))
    }

    /**
     * Flag 16 asks for an online PIN, whose block goes to the PIN pad's key; anything else is an
     * offline PIN that the card verifies. The PIN pad's answer decides whether the kernel goes on.
     */
    override fun onInputPin(pinInputFlag: Int) {
        val isOnlinePin = pinInputFlag == 16
        chipResultState?.invoke(
            ChipProcessResultState.ShowChipPinPadDialog(if (isOnlinePin) 1 else 2) { result, sw1sw2 ->
                try {
                    when {
                        result == 0 && isOnlinePin -> {
                            WisePosSdk.getInstance().pinpad
                                .getPinBlock(1, 4, 0, 1, pan(), null, 0, ByteArray(16), IntArray(1))
                            transProcess.continueTransaction(null, this)
                        }

                        // This is tested before 7063, so a card status equal to PIN_TRIES_EXCEEDED
                        // ends the sale with ERR_NIP_TRIES_EXCEEDED whatever result holds, unless
                        // it was an accepted online PIN.
                        sw1sw2 == PIN_TRIES_EXCEEDED -> {
                            errorCode = WposErrorCode.ERR_NIP_TRIES_EXCEEDED
                            transProcess.endTransaction()
                        }

                        // 7063 is kept in errorCode as it stands, so onTransReturn reports that
                        // value once the kernel ends.
                        result == 7063 -> {
                            errorCode = result
                            transProcess.endTransaction()
                        }

                        else -> transProcess.continueTransaction(null, this)
                    }
                } catch (e: WisePosException) {
                    // A WisePosException while answering ends the transaction, so the kernel is
                    // not left waiting for a continue.
                    transProcess.endTransaction()
                }
            }
        )
    }

    override fun onPresentCardAgain() {
        viewModel.logMsg("onPresentCardAgain")
    }

    override fun onNfcCardReadingCompleted(status: Int) {
        // Nothing is read here; the kernel is simply resumed.
        transProcess.continueTransaction(null, this)
    }

    override fun onObtainData(type: Int, firstData: ByteArray?, secondData: ByteArray?) {
        transProcess.continueTransaction(null, this)
    }

    /**
     * The kernel waits here for the host's answer, so every path ends by handing it one, except a
     * card the bank lookup turns away, which goes straight to its screen.
     */
    private fun goOnline() {
        // When the kernel has none of the tags, an empty string is encrypted.
        val encryptedTlv = encryptTLV(transProcess.getTlv(CHIP_TAGS) ?: "")
        // The KSN is read before the post and advanced only after it, so the encrypted TLV and the
        // KSN sent with it match.
        val ksn = keyManager.dukptGetKsn(1)
        // These Ref holders let the suspending lookup fill both results for the code after
        // runBlocking.
        val binCardResponse = Ref.ObjectRef<BinCardResponse?>()
        val msiModel = Ref.ObjectRef<MsiModel?>()

        try {
            // Blocks the callback thread until the bank lookup ends. The lookup refuses a card by
            // throwing.
            runBlocking { validateValerasCard(binCardResponse, encryptedTlv, ksn, msiModel) }
        } catch (e: Exception) {
            // An exception whose message is exactly "ChangePaymentMethodException" sends the
            // cashier back to the calculator. Any other shows INVALID with whatever errorCode
            // holds.
            chipResultState?.invoke(
                when (e.message) {
                    "ChangePaymentMethodException" -> ChipProcessResultState.ShowCalculator
                    else -> ChipProcessResultState.ShowErrorTransaction(errorCode, TransactionResult.INVALID.value)
                }
            )
            return
        }

        // A missing MSI model becomes a default MsiModel, and its hasMsiEnable decides whether
        // plans are offered.
        requestPromotion(binCardResponse.element, msiModel.element ?: MsiModel())
        processOnlineTransaction(encryptedTlv, ksn)
    }

    /**
     * The MSI plans are offered only without the pinpad, to a credit card of a bank other than
     * BANAMEX, when the store offers MSI and the amount reaches the minimum.
     */
    private fun requestPromotion(binCardResponse: BinCardResponse?, msiModel: MsiModel) {
        // With no lookup result or no issuing bank, no plans are offered and promotion keeps its
        // value.
        val bank = binCardResponse?.issuingBank ?: return
        if (viewModel.isEnablePinpad || binCardResponse.productType != "C") return
        if (bank == "BANAMEX" || bank == "CITIBANAMEX") return
        // A store config that can't be read counts as MSI turned off.
        val isMsiEnable = runBlocking { viewModel.storeConfigRepository.getStoreConfig()?.isMsiEnable } ?: false
        // Example: with MIN_AMOUNT_PROMOTION at 300, an amount of 299.99 skips the sheet and
        // 300.00 passes this check. A null amount counts as 0.
        if (!isMsiEnable || (total.amount?.toDouble() ?: 0.0) < MIN_AMOUNT_PROMOTION || !msiModel.hasMsiEnable()) return

        // Waits until the MSI sheet reports the chosen promotion, which PromotionCallback stores;
        // with no result callback to show the sheet, the promotion stays as it is.
        runBlocking {
            suspendCoroutine<Promotion?> {
                chipResultState?.invoke(ChipProcessResultState.ShowMsiDialog(msiModel, total, PromotionCallback(this@ChipProcessWork, it)))
                    ?: it.resume(null)
            }
        }
    }

    /**
     * Posts the authorization and answers the card: DF8187 01 00 with 8A "00" when the host
     * approved, 8A "Z3" otherwise, and DF8187 01 01 when no host answer came back.
     */
    private fun processOnlineTransaction(encryptedTlv: String, ksn: String) {
        // Example: a time of 1234 ms and terminal T1 give control number "1234T1". The same number
        // labels the log entities, the post and any later status queries.
        val date = Date().time
        val controlNumber = "$date${viewModel.terminalId}"
        LogHandler.initEntities(
            viewModel.app,
            controlNumber,
            date,
            total.amount.toString(),
            viewModel.storeId,
            viewModel.storeBranchId
        )

        // Blocks until ChipOnlineTransactionListener resumes the continuation, either directly or
        // at the end of a timeout's status queries. A null resume leaves transactionResponse null.
        transactionResponse = runBlocking {
            suspendCoroutine { continuation ->
                doFinancialTransaction(
                    encryptedTlv,
                    ksn,
                    controlNumber,
                    ChipOnlineTransactionListener(
                        this@ChipProcessWork,
                        Ref.ObjectRef<String?>().apply { element = encryptedTlv },
                        Ref.ObjectRef<String?>().apply { element = ksn },
                        controlNumber,
                        continuation
                    )
                )
            }
        }
        // The KSN advances after every post, whatever the answer, so the next sale goes out under
        // the next DUKPT key.
        keyManager.dukptIncreaseKsn(1)

        val transaction = transactionResponse?.transaction
        // No transStatus means no host answer. A non-approval with code 05, 12 or 13 also sets
        // errorCode to 1001 for onTransReturn.
        val onlineResult = when {
            transaction?.transStatus == null -> "DF81870101018A025A33"
            isValidSuccessTransStatus() -> "DF8187010100" + "8A023030"
            else -> {
                if (transaction.responseCode in listOf("05", "12", "13")) errorCode = 1001
                "DF8187010100" + "8A025A33"
            }
        }
        transProcess.continueTransaction(onlineResult, this)
    }

    private fun isValidSuccessTransStatus() = Validator().isValidSuccessTransStatus(transactionResponse)

    private fun doFinancialTransaction(
        encryptedTlv: String,
        ksn: String,
        controlNumber: String,
        listener: TransactionsPostServiceListener
    ) {
        // Location is refreshed before the build, so the coordinates go into both the
        // authorization and its kept copy.
        updateLocationIfAvailable()
        // "NONE" is the authorization's reverseType. showErrorScreen writes a ReverseType's name
        // over it before a reverse is posted.
        val financialTransaction = buildFinancialTransaction(encryptedTlv, ksn, controlNumber, "NONE")
        // Kept before the post, so a post that fails or times out can still be reversed.
        reverseTransaction = financialTransaction.copy()
        post(financialTransaction, listener)
    }

    /**
     * The store and branch ids are parsed with toInt, so an id that isn't numeric throws before
     * anything is sent.
     */
    private fun post(financialTransaction: FinancialTransaction, listener: TransactionsPostServiceListener) {
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            token = viewModel.jwt,
            storeId = viewModel.storeId.toInt(),
            storeBranchId = viewModel.storeBranchId.toInt(),
            terminalId = viewModel.terminalId,
            financialTransaction = financialTransaction,
            listener = listener
        )
    }

    /**
     * A timeout shows the recovery labels and asks for the status; no connection gives 10000, and
     * anything else 10011.
     */
    fun onFailureFinancialTransaction(
        encryptedTlv: String?,
        ksn: String?,
        controlNumber: String,
        continuation: Continuation<TransactionResponse?>,
        t: Throwable
    ) {
        when (t) {
            is SocketTimeoutException -> {
                chipResultState?.invoke(ChipProcessResultState.ShowLoadingLabels(true))
                // The continuation is not resumed here. It is handed on, and
                // processOnlineTransaction stays blocked until the status chain resumes it.
                requestTransactionStatus(encryptedTlv ?: "", ksn ?: "", controlNumber, continuation)
            }

            is UnknownHostException, is ConnectException -> {
                errorCode = WposErrorCode.ERR_NO_NETWORK
                continuation.resume(null)
            }

            else -> {
                errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
                continuation.resume(null)
            }
        }
    }

    fun requestTransactionStatus(
        tlv: String,
        ksn: String,
        controlNumber: String,
        continuation: Continuation<TransactionResponse?>
    ) {
        // Runs on the view model's scope with the IO dispatcher, off the callback thread that
        // processOnlineTransaction keeps blocked. Each query first waits STATUS_DELAY_MS (5 s).
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            delay(STATUS_DELAY_MS)
            TransactionsServiceImpl.INSTANCE.statusTransaction(
                viewModel.jwt,
                viewModel.storeId.toInt(),
                viewModel.storeBranchId.toInt(),
                controlNumber,
                ChipTransactionStatusListener(this@ChipProcessWork, tlv, ksn, controlNumber, continuation)
            )
        }
    }

    fun saveReverseTransaction(financialTransaction: FinancialTransaction) {
        // Lets the listener classes replace the authorization that a later reverse sends.
        reverseTransaction = financialTransaction
    }

    fun deleteReverseTransaction() {
        reverseTransaction = null
    }

    /**
     * True only for these six statuses. A null response, transaction or status gives false.
     */
    fun isValidTransStatus(transactionResponse: TransactionResponse?): Boolean =
        transactionResponse?.transaction?.transStatus in listOf("A", "C", "D", "F", "R", "NC")

    fun buildFinancialTransaction(
        encryptedTlv: String,
        ksn: String,
        controlNumber: String,
        reverseType: String
    ): FinancialTransaction {
        // The CVM result is read from the card at build time, so pendingSignature follows what the
        // card did.
        val cvr = getCVR()
        return FinancialTransaction(
            description = viewModel.description,
            transactionType = "Auth",
            card = Card(cvr = cvr, entryMode = EntryMode.CHIP.value, emvTags = EMVTags(encryptedTlv)),
            crypto = ksn,
            latitude = latitude,
            longitude = longitude,
            paymentMethod = PaymentMethod.CARD.value,
            pendingSignature = cvr == CVR.SIGNATURE,
            transactionPromotion = promotion.transIdentifier,
            terminalId = viewModel.terminalId,
            referenceNumber = viewModel.externalId,
            total = total,
            transactionControlNumber = controlNumber,
            reverseType = reverseType,
            versionApp = viewModel.version,
            platform = viewModel.platform
        )
    }

    /**
     * Reads the first byte of the CVM results (9F34): 1E is a signature, 01 and 04 an offline PIN.
     */
    private fun getCVR(): CVR {
        // The 0x3F mask drops the top two bits of the first byte, so 0x5E and 0x1E both give
        // SIGNATURE. A missing tag gives null and WITHOUT_AUTHENTICATION.
        val cvm = TLVList.fromBinary(transProcess.getTlv("9F34")).getTLV("9F34")?.bytesValue
            ?.firstOrNull()?.toInt()?.and(0x3F)
        return when (cvm) {
            0x1E -> CVR.SIGNATURE
            0x01, 0x04 -> CVR.OFFLINE_PIN
            else -> CVR.WITHOUT_AUTHENTICATION
        }
    }

    private fun pan(): String {
        val tag5A = transProcess.getTlv("5A")
        // getTlv returns the tag and length ahead of the value, so substring(4) skips "5A08" and F
        // padding is removed. Example: "5A084111111111111111" gives "4111111111111111".
        if (!tag5A.isNullOrEmpty()) return tag5A.substring(4).replace("F", "")
        val tag57 = transProcess.getTlv("57") ?: ""
        // Without tag 5A, the PAN is taken from track 2 equivalent data up to the 'D' field
        // separator.
        return tag57.substring(4).substringBefore('D')
    }

    private fun encryptTLV(tlv: String): String {
        // The TLV's hex text is encrypted as UTF-8 characters, not as the bytes it spells, and the
        // ciphertext comes back as hex.
        val data = tlv.toByteArray(Charsets.UTF_8)
        val vector = ByteArray(8)
        keyManager.setKeySetIdentifier("fenlebex")
        return Convection.bytes2HexString(keyManager.encryptData(1, 1, 2, data, data.size, vector, vector.size, 3))
    }

    private fun showResult(errorCode: Int, transactionResult: TransactionResult) {
        chipResultState?.invoke(ChipProcessResultState.ShowErrorTransaction(errorCode, transactionResult.value))
    }

    /**
     * A host decline, or an outcome with nothing to reverse, goes straight to its screen; an
     * EMV failure after a decline is shown as a decline. Otherwise the kept authorization is sent
     * back as a "Reverse" first.
     */
    private fun showErrorScreen(errorCode: Int, transactionResult: TransactionResult, reverseType: ReverseType? = null) {
        if (Validator().isTransactionDeclined(transactionResponse) || reverseTransaction == null) {
            when (reverseType) {
                ReverseType.EMV_FAILED -> {
                    chipResultState?.invoke(ChipProcessResultState.ShowDeclineTransaction)
                    return
                }

                // TIMEOUT_TO_HOST goes on to the reverse even after a host decline. Every other
                // type is shown here and returns.
                ReverseType.TIMEOUT_TO_HOST -> Unit
                else -> {
                    showResult(errorCode, transactionResult)
                    return
                }
            }
        }

        val reverse = reverseTransaction ?: return
        // The ReverseType name is written into the kept authorization itself, and then a copy is
        // posted with transactionType "Reverse".
        reverseType?.let { reverse.reverseType = it.name }
        post(reverse.copy(transactionType = "Reverse"), object : TransactionsPostServiceListener {
            override fun onFailure(t: Throwable) {
                when {
                    // A reverse that can't reach the host shows no network. Any other failure
                    // leaves the sale shown as in progress.
                    t is UnknownHostException || t is ConnectException ->
                        showResult(WposErrorCode.ERR_NO_NETWORK, TransactionResult.UNSUCCESSFUL_OPERATION)

                    reverseType == ReverseType.TIMEOUT_TO_HOST -> showResult(errorCode, TransactionResult.OPERATION_IN_PROGRESS)
                    else -> showResult(WposErrorCode.ERR_OPERATION_IN_PROGRESS, TransactionResult.OPERATION_IN_PROGRESS)
                }
            }

            override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                // For a host timeout the screen shows "in progress" with the original errorCode
                // whether or not the reverse went through.
                if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                    showResult(errorCode, TransactionResult.OPERATION_IN_PROGRESS)
                } else {
                    // The reverse's data, when present, reaches the view model before the
                    // unsuccessful screen.
                    response.body()?.data?.let { chipResultState?.invoke(ChipProcessResultState.ProcessOnlineReverseResult(it)) }
                    chipResultState?.invoke(ChipProcessResultState.ShowUnsuccessfulOperation(errorCode))
                }
            }

            override fun onError(error: ErrorResponse) {
                showResult(
                    if (reverseType == ReverseType.TIMEOUT_TO_HOST) errorCode else WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                    TransactionResult.OPERATION_IN_PROGRESS
                )
            }
        })
    }

    /**
     * Fire and forget: the coupons are redeemed against the approved sale's ticket after the
     * screen has moved on, and a failure is only logged.
     */
    private fun redeemCoupons() {
        val transaction = transactionResponse?.transaction
        // The amount redeemed is the amount plus tip: 100.00 with a 15.00 tip sends 115.0, and a
        // null tip adds zero. A missing ticket sends ticketId 0.
        val request = RedeemPromoCodeRequest(
            total.amount?.add(total.tip ?: BigDecimal.ZERO)?.toDouble(),
            transaction?.transactionId,
            viewModel.coupons?.map { RedeemCouponItem(it) } ?: emptyList()
        )
        // ProcessLifecycleOwner's scope belongs to the process, so the redemption goes on after
        // this screen and its view model are gone.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                CouponsServiceImpl.INSTANCE.redeemPromoCode(
                    token = viewModel.jwt,
                    storeId = viewModel.storeId,
                    storeBranchId = viewModel.storeBranchId,
                    ticketId = transaction?.ticket?.ticketId ?: 0L,
                    request = request
                )
            } catch (e: Exception) {
                viewModel.logMsg("Error redeeming coupons: ${e.message}")
            }
        }
    }

    /**
     * The latest cached fix of any enabled provider, or else a fresh one from GPS, network or
     * passive, each given 1.5 s; without location permission the sale goes without coordinates.
     */
    private fun updateLocationIfAvailable() {
        val context = viewModel.app.applicationContext
        val hasPermission = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        // Either location permission is enough. Without both, the coordinates keep their values.
        if (!hasPermission) return
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Cached fixes from every enabled provider are filtered and the newest is taken. A
        // provider whose lookup throws is skipped through runCatching.
        val location = locationManager.getProviders(true)
            .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
            .filter { isValidLocation(it) }
            .maxByOrNull { it.time }
            ?: runBlocking {
                coroutineScope {
                    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                        .filter { locationManager.isProviderEnabled(it) }
                        .firstNotNullOfOrNull { provider ->
                            withTimeoutOrNull(LOCATION_TIMEOUT_MS) {
                                requestFreshLocation(locationManager, provider, this@ChipProcessWork)
                            }
                        }
                }
            }
        location?.let {
            latitude = it.latitude
            longitude = it.longitude
        }
    }

    /**
     * Example: (0.0, 0.0), or a fix without accuracy, is rejected; (19.4, -99.1) with 12 m
     * accuracy passes.
     */
    internal fun isValidLocation(location: Location): Boolean =
        !(location.latitude == 0.0 && location.longitude == 0.0) &&
            location.latitude in -90.0..90.0 &&
            location.longitude in -180.0..180.0 &&
            location.hasAccuracy() && location.accuracy > 0f

    companion object {
        /**
         * What the host reads of the card: its PAN, track 2 equivalent, application, dates, the
         * terminal's risk data and the cryptogram with what it covers.
         */
        private const val CHIP_TAGS =
            "57844F5A5F245F2A5F348295" + "9A9B9C9F029F039F099F109F1A9F219F269F279F339F349F359F369F379F399F419F1E"
        /**
         * This is compared with the whole sw1sw2 value, so only an exact match ends the sale.
         */
        private const val PIN_TRIES_EXCEEDED = 0x63C0
        private const val MIN_AMOUNT_PROMOTION = 300
        private const val STATUS_DELAY_MS = 5000L
        private const val LOCATION_TIMEOUT_MS = 1_500L
    }
}
