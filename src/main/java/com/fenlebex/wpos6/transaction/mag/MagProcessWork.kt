/*
 * Runs a magnetic-stripe card payment from CVV entry through authorization and, when needed,
 * reversal, and reports every outcome to the UI through the optional magResultState callback.
 * Control flows in this order: promptForCvv, then validateValerasCard (BIN lookup), then
 * requestPromotion (optional MSI dialog), then processOnlineTransaction. That last step fetches a
 * KSN, starts logging and posts the authorization on the view model's IO scope. Mutable fields
 * (cvv, promotion, latitude/longitude, reverseTransaction) are filled by earlier steps and read by
 * buildFinancialTransaction and the reverse path, so the steps must run in this order. Location is
 * gathered just before posting, preferring cached fixes and falling back to short live requests,
 * and several steps block their calling thread with runBlocking.
 */
package com.fenlebex.wpos6.transaction.mag

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.coupons.RedeemCouponItem
import com.fenlebex.repository.io.coupons.RedeemPromoCodeRequest
import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.PaymentMethod
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.servicies.coupons.CouponsServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsPostServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos6.model.MsiModel
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.CardTransactionViewModel
import com.fenlebex.wpos6.transaction.WposErrorCode
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ProcessOnlineReverseResult
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ShowCalculator
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ShowErrorTransaction
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ShowLoadingLabels
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ShowMsiDialog
import com.fenlebex.wpos6.transaction.mag.MagProcessResultState.ShowUnsuccessfulOperation
import com.fenlebex.wpos6.utils.Convection
import com.fenlebex.wpos6.utils.LogHandler
import com.wisepos.smartpos.WisePosException
import com.wisepos.smartpos.WisePosSdk
import com.wisepos.smartpos.cardreader.MagCardResponse
import com.wisepos.smartpos.keymanager.KeyManager
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

/**
 * One instance serves one card read: magCardResponse supplies both tracks, and total supplies the
 * amount that is checked against the promotion threshold and sent in every request. When
 * magResultState is null, results are simply not reported.
 */
class MagProcessWork(
    internal val viewModel: CardTransactionViewModel,
    private val total: Total,
    private val magCardResponse: MagCardResponse,
    internal val magResultState: ((MagProcessResultState) -> Unit)? = null
) {

    /**
     * Taken from the SDK singleton at construction; each use first calls setKeySetIdentifier so
     * the key manager works with the same key set.
     */
    internal val keyManager: KeyManager = WisePosSdk.getInstance().keyManager
    /**
     * Compared against total.amount converted to a double: an amount of 299.99 skips the MSI
     * dialog, while 300 or more can show it.
     */
    private val MIN_AMOUNT_PROMOTION = 300
    /**
     * Stays A_NORMAL unless displayMsiPromotion replaces it; buildFinancialTransaction sends its
     * transIdentifier.
     */
    internal var promotion: Promotion = Promotion.A_NORMAL
    /**
     * These stay null until a valid fix is found, and they are sent as they are, so a transaction
     * can carry null coordinates.
     */
    private var longitude: Double? = null
    private var latitude: Double? = null
    /**
     * Mutable counter paired with MAX_INTENT; both are internal, so other code in the module can
     * read and change them.
     */
    internal var REVERSE_INTENT = 0
    internal val MAX_INTENT = 5
    /**
     * Stays empty until promptForCvv stores the entered value; buildFinancialTransaction copies it
     * into the Card.
     */
    private var cvv = ""
    /**
     * Snapshot of the last authorization built; while it is null, doReverseFinancialTransaction
     * does nothing.
     */
    private var reverseTransaction: FinancialTransaction? = null
    /**
     * redeemCoupons reads the transaction id and ticket from it; while it is null, the id is sent
     * as null and the ticket id as 0.
     */
    internal var transactionResponse: TransactionResponse? = null
    /**
     * Receives the one-shot updates requested in getLastLocation and writes the coordinates
     * directly, so a late fix can fill them in for a later build. Fixes that fail isValidLocation
     * are logged and ignored.
     */
    private val locationListener = LocationListener { location ->
        if (isValidLocation(location)) {
            latitude = location.latitude
            longitude = location.longitude
            viewModel.logMsg(
                "Location fetched " +
                    "lat=${latitude} " +
                    "lon=${longitude} " +
                    "provider=${location.provider} " +
                    "accuracy=${location.accuracy}"
            )
        } else {
            viewModel.logMsg("Location fetched but ignored as invalid")
        }
    }

    /**
     * Blocks the calling thread until the CVV prompt returns. A null result ends the flow with
     * error 10005; otherwise the value is stored and BIN validation starts.
     */
    fun promptForCvv() {
        var cvv: String? = null
        runBlocking {
            cvv = Ref.ObjectRef<String?>().also { promptForCvv(it) }.element
        }

        if (cvv == null) {
            magResultState?.let {
                it(
                    ShowErrorTransaction(
                        errorCode = WposErrorCode.ERR_GENERAL,
                        trxResult = TransactionResult.ERROR.value
                    )
                )
            }
        } else {
            // The qualified this is needed because the local cvv shadows the field.
            this@MagProcessWork.cvv = cvv!!
            validateValerasCard()
        }

    }


    /**
     * Encrypts the UTF-8 bytes of a track with the key manager and an 8-byte vector, and returns
     * the cipher text as text through Convection.bytes2HexString. On WisePosException it logs and
     * returns an empty string, so the transaction is still built, with an empty track field.
     */
    private fun encryptTrack(track: String): String {
        val trackBytes = track.toByteArray(Charsets.UTF_8)
        val vectorData = ByteArray(8)
        var cypherTextBytes = byteArrayOf()
        try {
            // The identifier must be set before encryptData so that the key manager uses that key
            // set.
            keyManager.setKeySetIdentifier("fenlebex")
            cypherTextBytes = keyManager.encryptData(
                1,
                1,
                2,
                trackBytes,
                trackBytes.size,
                vectorData,
                vectorData.size,
                3
            )

        } catch (e: WisePosException) {
            viewModel.logMsg(e.stackTraceToString())
            e.printStackTrace()
            return ""

        }
        return Convection.bytes2HexString(cypherTextBytes)
    }


    /**
     * Takes the first eight characters of track 2 as the BIN and runs the lookup while blocking
     * the thread. The same msiModel instance goes to the lookup and then to requestPromotion, so
     * anything the lookup records in it reaches the MSI decision.
     */
    private fun validateValerasCard() {
        val track2 = magCardResponse.track2Data.toString(Charsets.UTF_8)


        val bin = track2.substring(0, 8)
        // Declared as var and outside the lambda so the runBlocking block can assign it.
        var response: BinesResponse? = null
        var msiModel = MsiModel()

        try {
            runBlocking {
                val responseRef = Ref.ObjectRef<BinesResponse?>()
                val msiModelRef = Ref.ObjectRef<MsiModel>().apply { element = msiModel }
                requestBankData(responseRef, this@MagProcessWork, bin, msiModelRef)
                msiModel = msiModelRef.element
                response = responseRef.element
            }

            // A null response, or null fields in it, still continues: requestPromotion then posts
            // without offering a promotion.
            val issuingBank = response?.issuingBank
            val productType = response?.productType
            requestPromotion(issuingBank, productType, msiModel)
        } catch (e: Exception) {


            // Exceptions are told apart by their exact message text, not by their type. Because
            // requestPromotion runs inside the try, an exception thrown synchronously anywhere
            // later in the flow also ends up here and, unless its message matches, is reported as
            // error 4.
            when (e.message) {
                "ValeCardNotSupportedByMccStoreBranchException" -> {
                    magResultState?.let {
                        it(
                            ShowErrorTransaction(
                                errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED,
                                trxResult = TransactionResult.INVALID.value
                            )
                        )
                    }
                }

                "ChangePaymentMethodException" -> {
                    // Sends the UI to the calculator state instead of reporting an error.
                    magResultState?.let { it(ShowCalculator) }
                }

                else -> {
                    magResultState?.let {
                        it(
                            ShowErrorTransaction(
                                errorCode = 4,
                                trxResult = TransactionResult.INVALID.value
                            )
                        )
                    }
                }
            }
          }

    }

    /**
     * Chooses between the MSI dialog and a direct post. With the pinpad enabled, it always posts
     * directly. Otherwise only product type "C" from an issuer other than the two listed names,
     * with store MSI enabled, an amount of at least 300 and msiModel.hasMsiEnable() shows the
     * dialog. Example: type "C", another bank, MSI on and amount 450 gives the dialog; an amount
     * of 250 posts directly. Every null along the way also posts directly.
     */
    private fun requestPromotion(
        issuingBank: String?,
        productType: String?,
        msiModel: MsiModel
    ) {
        if (viewModel.isEnablePinpad) {
            processOnlineTransaction()
        } else {
            issuingBank?.let { bank ->
                productType?.let { type ->

                    when (type) {
                        "C" -> {
                            if (bank == "BANAMEX" || bank == "CITIBANAMEX") {
                                processOnlineTransaction()
                            } else {
                                // The store configuration is read while blocking; a null
                                // configuration or null flag reaches the trailing ?: and posts
                                // directly.
                                val msiEnable = runBlocking {
                                    viewModel.storeConfigRepository.getStoreConfig()?.isMsiEnable
                                }

                                msiEnable?.let {
                                    // A null amount counts as 0.0, so it never meets the
                                    // threshold.
                                    if (it && (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_PROMOTION) {
                                        if (msiModel.hasMsiEnable()) {
                                            displayMsiPromotion(msiModel)
                                        } else {
                                            processOnlineTransaction()
                                        }
                                    } else {
                                        processOnlineTransaction()
                                    }
                                } ?: processOnlineTransaction()
                            }
                        }

                        else -> {
                            processOnlineTransaction()
                        }
                    }
                } ?: processOnlineTransaction()
            } ?: processOnlineTransaction()
        }
    }

    /**
     * Suspends inside runBlocking until MsiPromotionCallback resumes the continuation with the
     * chosen promotion, and only then posts with it; with no result callback to show the dialog,
     * it posts with A_NORMAL. The continuation must be resumed exactly once, because resuming it a
     * second time throws.
     */
    private fun displayMsiPromotion(msiModel: MsiModel) {
        runBlocking {
            // Waits until the MSI dialog reports the chosen promotion
            promotion = suspendCoroutine {
                magResultState?.let { state ->
                    state(ShowMsiDialog(msiModel, total, MsiPromotionCallback(this@MagProcessWork, it)))
                } ?: it.resume(Promotion.A_NORMAL)
            }
        }
        processOnlineTransaction()
    }

    /**
     * Builds the control number by joining the current epoch milliseconds and the terminal id:
     * time 123456 and terminal "T9" give "123456T9". If fetching the KSN fails, it reports error 4
     * and posts nothing. LogHandler is initialized with the control number before the post, and
     * the post runs on viewModelScope, so it is cancelled together with the view model.
     */
    private fun processOnlineTransaction() {
        val currentTime = Date().time
        val transactionControlNumber = "$currentTime${viewModel.terminalId}"
        var ksnTransaction = ""
        try {
            keyManager.setKeySetIdentifier("fenlebex")

            ksnTransaction = keyManager.dukptGetKsn(1)


        } catch (e: WisePosException) {
            viewModel.logMsg(e.stackTraceToString())
            e.printStackTrace()

            magResultState?.let {
                it(
                    ShowErrorTransaction(
                        errorCode = 4,
                        trxResult = TransactionResult.ERROR.value,
                    )
                )
            }
            return
        }



        LogHandler.initEntities(
            context = viewModel.app,
            controlNumber = transactionControlNumber,
            date = currentTime,
            amount = total.amount.toString(),
            storeId = viewModel.storeId,
            storeBranchId = viewModel.storeBranchId
        )


        // The same KSN and control number go to the listener, so any follow-up status query refers
        // to this exact transaction.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            doFinancialTransaction(ksnTransaction,
                controlNumber=transactionControlNumber,
                OnlineTransactionListener(
                    this@MagProcessWork,
                    Ref.ObjectRef<String>().apply { element = ksnTransaction },
                    controlNumber=transactionControlNumber)
            )
        }
    }


    /**
     * Runs on the IO dispatcher: it refreshes the coordinates (this may block), builds an
     * authorization with reverse type "NONE", then posts it.
     */
    private fun doFinancialTransaction(
        ksnTransaction: String,
        controlNumber: String,
        listenerPost: TransactionsPostServiceListener
    ) {

        updateLocationIfAvailable()

        val financialTransaction =
            buildFinancialTransaction(ksnTransaction, controlNumber, reverseType = "NONE")

        // The snapshot is saved before the post, so a reversal can still be sent if the post fails
        // or times out.
        reverseTransaction = financialTransaction.copy()

        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            token = viewModel.jwt,
            storeId = viewModel.storeId.toInt(),
            storeBranchId = viewModel.storeBranchId.toInt(),
            terminalId = viewModel.terminalId,
            financialTransaction = financialTransaction,
            listener = listenerPost
        )
    }

    /**
     * Returns null without location permission. For each enabled provider it reads the cached fix;
     * a provider with no cached fix gets a single-update request delivered to locationListener on
     * the main looper, which can set the coordinates later but does not change this result.
     * runCatching swallows exceptions from either call, and invalid fixes are dropped.
     */
    private fun getLastLocation(): Location? {
        if (!hasLocationPermission()) {
            return null
        }

        val context = viewModel.app.applicationContext
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        val candidates = providers.mapNotNull { provider ->
            val lastKnown = runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull()
            if (lastKnown == null) {
                runCatching {
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper())
                }
            }
            lastKnown
        }.filter { isValidLocation(it) }


        if (candidates.isEmpty()) {
            return null
        }

        // Fresh fixes are ranked by accuracy first; stale ones by age first
        val freshCandidates = candidates.filter { isFreshLocation(it) }
        // A fix counts as fresh at up to 120000 ms old. Example: GPS 10 s old at 25 m against
        // network 2 s old at 500 m: both are fresh, so the better accuracy wins and GPS is chosen.
        // If both were 10 minutes old, the younger one would win whatever its accuracy.
        return if (freshCandidates.isNotEmpty()) {
            // Ties fall through to age, then to provider priority, where GPS comes before network,
            // then passive, then any other.
            freshCandidates.minWithOrNull(compareBy<Location>({ normalizedAccuracy(it) }, { locationAgeMs(it) }, { providerPriority(it.provider) }))
        } else {
            candidates.minWithOrNull(compareBy<Location>({ locationAgeMs(it) }, { normalizedAccuracy(it) }, { providerPriority(it.provider) }))
        }
    }

    /**
     * Does nothing when no snapshot is saved. A given reverseType overwrites the snapshot's own
     * field, so later reversals keep it. Outcomes: an unreachable host or refused connection gives
     * 10000; with TIMEOUT_TO_HOST, every other outcome, success included, gives 10013; without it,
     * failures and errors give 10011, and success emits the reverse result followed by
     * ShowUnsuccessfulOperation(10010).
     */
    internal fun doReverseFinancialTransaction(reverseType: ReverseType? = null) {
        reverseTransaction?.let { financialTransaction ->
            reverseType?.let { reverseType ->
                financialTransaction.reverseType = reverseType.name
            }

            doReverseFinancialTransaction(financialTransaction,object : TransactionsPostServiceListener {
                override fun onFailure(t: Throwable) {
                    when (t) {
                        is UnknownHostException, is ConnectException -> {
                            magResultState?.let {
                                it(
                                    ShowErrorTransaction(
                                        errorCode = WposErrorCode.ERR_NO_NETWORK,
                                        trxResult = TransactionResult.UNSUCCESSFUL_OPERATION.value
                                    )
                                )
                            }
                        }

                        else -> {
                            if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                                magResultState?.let {
                                    it(
                                        ShowErrorTransaction(
                                            errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST,
                                            trxResult = TransactionResult.OPERATION_IN_PROGRESS.value
                                        )
                                    )
                                }
                            } else {
                                magResultState?.let {
                                    it(
                                        ShowErrorTransaction(
                                            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                                            trxResult = TransactionResult.OPERATION_IN_PROGRESS.value
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                        magResultState?.let {
                            it(
                                ShowErrorTransaction(
                                    errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST,
                                    trxResult = TransactionResult.OPERATION_IN_PROGRESS.value
                                )
                            )
                        }
                    } else {
                        // The reverse result, when the reply holds one, is emitted before the
                        // unsuccessful-operation state, so the UI receives both, in that order.
                        response.body()?.data?.let { data -> magResultState?.let { it(ProcessOnlineReverseResult(data)) } }
                        magResultState?.let { it(ShowUnsuccessfulOperation(WposErrorCode.ERR_SERVER_TIMEOUT)) }
                    }
                }

                override fun onError(error: ErrorResponse) {
                    if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                        magResultState?.let {
                            it(
                                ShowErrorTransaction(
                                    errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST,
                                    trxResult = TransactionResult.OPERATION_IN_PROGRESS.value
                                )
                            )
                        }
                    } else {
                        magResultState?.let {
                            it(
                                ShowErrorTransaction(
                                    errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                                    trxResult = TransactionResult.OPERATION_IN_PROGRESS.value
                                )
                            )
                        }
                    }
                }
            })
        }
    }



    /**
     * Sends a copy with transactionType "Reverse" to the same endpoint used for the authorization,
     * so the stored snapshot keeps "Auth".
     */
    private fun doReverseFinancialTransaction(reverseFinancialTransaction: FinancialTransaction, listenerPost:TransactionsPostServiceListener) {
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            token = viewModel.jwt,
            storeId = viewModel.storeId.toInt(),
            storeBranchId = viewModel.storeBranchId.toInt(),
            terminalId = viewModel.terminalId,
            financialTransaction = reverseFinancialTransaction.copy(transactionType = "Reverse"),
            listener = listenerPost
        )
    }

    /**
     * A socket timeout leaves the host's result unknown, so instead of failing it shows loading
     * labels and asks for the transaction status. A connection that cannot be made gives 10000,
     * and any other failure gives 10011.
     */
    internal fun onFailureFinancialTransaction(
        ksnTransaction: String,
        controlNumber: String,
        t: Throwable
    ) {

        when (t) {
            is SocketTimeoutException -> {
                magResultState?.let { it(ShowLoadingLabels(true)) }
                requestTransactionStatus(ksnTransaction, controlNumber)
            }

            is UnknownHostException, is ConnectException -> {
                magResultState?.let {
                    it(
                        ShowErrorTransaction(
                            errorCode = WposErrorCode.ERR_NO_NETWORK,
                            trxResult = TransactionResult.UNSUCCESSFUL_OPERATION.value
                        )
                    )
                }
            }

            else -> magResultState?.let {
                it(
                    ShowErrorTransaction(
                        errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                        trxResult = TransactionResult.ERROR.value
                    )
                )
            }
        }
    }

    /**
     * Waits 5000 ms on the IO scope before asking for the status by control number. The wait is
     * cancelled together with viewModelScope.
     */
    internal fun requestTransactionStatus(ksnTransaction: String, controlNumber: String) {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            delay(5000)
            val listener = TransactionStatusListener(
                this@MagProcessWork,
                ksnTransaction = ksnTransaction,
                controlNumber = controlNumber)
            TransactionsServiceImpl.INSTANCE.statusTransaction(
                viewModel.jwt,
                viewModel.storeId.toInt(),
                viewModel.storeBranchId.toInt(),
                controlNumber,
                listener
            )
        }

    }

    /**
     * Replaces the snapshot that doReverseFinancialTransaction sends.
     */
    private fun saveReverseTransaction(financialTransaction: FinancialTransaction) {
        this.reverseTransaction = financialTransaction
    }

    /**
     * After this call, every reversal request does nothing until a new authorization is built.
     */
    internal fun deleteReverseTransaction() {
        this.reverseTransaction = null
    }


    /**
     * Encrypts both tracks again on every build, so an encryption failure leaves that track empty.
     * The transaction is always an "Auth" sent with signature verification, MSR entry and pending
     * signature. It picks up the current promotion, cvv and coordinates, so those must be set
     * before this is called.
     */
    private fun buildFinancialTransaction(
        ksnTransaction: String,
        controlNumber: String,
        reverseType: String
    ): FinancialTransaction {
        val encryptedTrack1 =encryptTrack(magCardResponse.track1Data.toString(Charsets.UTF_8))

        val encryptedTrack2 =encryptTrack(magCardResponse.track2Data.toString(Charsets.UTF_8))

        val card = Card(

            cvr = CVR.SIGNATURE,
            entryMode =  EntryMode.MSR.value,
            track1 = encryptedTrack1,
            track2 = encryptedTrack2,
            cvv = cvv
        )

        return FinancialTransaction(
            description = viewModel.description,
            transactionType = "Auth",
            capturePlan = null,
            card = card,
            crypto = ksnTransaction,
            longitude = longitude,
            latitude = latitude,
            paymentMethod = PaymentMethod.CARD.value,
            pendingSignature = true,
            transactionPromotion = promotion.transIdentifier,
            terminalId = viewModel.terminalId,
            referenceNumber = viewModel.externalId,
            total = total,
            transactionControlNumber = controlNumber,
            reverseType =  reverseType,
            versionApp = viewModel.version,
            platform = viewModel.platform,
        )
    }

    /**
     * Blocks the calling thread for the cached lookup plus up to 1500 ms for each enabled provider
     * in getCurrentLocation, which is about 4.5 s with all three enabled. The coordinates are
     * overwritten only when a fix is found; otherwise earlier values, possibly set by the
     * listener, are kept and the permission state is logged.
     */
    private fun updateLocationIfAvailable() {
        val chosenLocation =
            runBlocking {
                getLastLocation() ?: getCurrentLocation()
            }

        if (chosenLocation != null) {
            longitude = chosenLocation.longitude
            latitude = chosenLocation.latitude
            viewModel.logMsg(
                "Location selected " +
                    "lat=${latitude} " +
                    "lon=${longitude} " +
                    "provider=${chosenLocation.provider} " +
                    "accuracy=${chosenLocation.accuracy} " +
                    "time=${chosenLocation.time}"
            )
        } else {
            viewModel.logMsg(
                "Location unavailable. " +
                    "fine=${hasFineLocationPermission()} " +
                    "coarse=${hasCoarseLocationPermission()}"
            )
        }
    }

    /**
     * Tries the enabled providers in a fixed order (GPS, network, passive) and returns the first
     * fix that arrives.
     */
    private suspend fun getCurrentLocation(): Location? {
        if (!hasLocationPermission()) {
            return null
        }

        val context = viewModel.app.applicationContext
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
        ).filter { locationManager.isProviderEnabled(it) }

        for (provider in providers) {
            val freshLocation = requestFreshLocation(locationManager, provider)
            if (freshLocation != null) {
                return freshLocation
            }
        }

        return null
    }

    /**
     * withTimeoutOrNull returns null once 1500 ms pass, which lets the loop move on to the next
     * provider.
     */
    private suspend fun requestFreshLocation(locationManager: LocationManager, provider: String): Location? {
        return withTimeoutOrNull(CURRENT_LOCATION_TIMEOUT_MS) {
            requestFreshLocationBlock(locationManager, provider)
        }
    }

    /**
     * Either fine or coarse permission is enough for both lookups.
     */
    private fun hasLocationPermission(): Boolean {
        return hasFineLocationPermission() || hasCoarseLocationPermission()
    }

    private fun hasFineLocationPermission(): Boolean {
        val context = viewModel.app.applicationContext
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasCoarseLocationPermission(): Boolean {
        val context = viewModel.app.applicationContext
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Rejects exactly (0, 0), out-of-range coordinates, and fixes without a positive accuracy.
     * Example: (19.4, -99.1) at 12 m passes, while the same point with accuracy 0 fails because
     * normalizedAccuracy returns Float.MAX_VALUE for it.
     */
    internal fun isValidLocation(location: Location): Boolean {
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return false
        }

        if (location.latitude !in -90.0..90.0) {
            return false
        }

        if (location.longitude !in -180.0..180.0) {
            return false
        }

        return normalizedAccuracy(location) < Float.MAX_VALUE
    }

    private fun isFreshLocation(location: Location): Boolean {
        return locationAgeMs(location) <= MAX_FRESH_LOCATION_AGE_MS
    }

    /**
     * The absolute value keeps the age positive when a fix's timestamp is ahead of the device
     * clock: a time 3 s in the future gives 3000.
     */
    private fun locationAgeMs(location: Location): Long {
        return kotlin.math.abs(System.currentTimeMillis() - location.time)
    }

    /**
     * Missing or zero accuracy maps to Float.MAX_VALUE, so such fixes sort last and fail
     * isValidLocation.
     */
    private fun normalizedAccuracy(location: Location): Float {
        return if (location.hasAccuracy() && location.accuracy > 0f) {
            location.accuracy
        } else {
            Float.MAX_VALUE
        }
    }

    /**
     * Lower values sort first in getLastLocation's tie-break.
     */
    private fun providerPriority(provider: String?): Int {
        return when (provider) {
            LocationManager.GPS_PROVIDER -> 0
            LocationManager.NETWORK_PROVIDER -> 1
            LocationManager.PASSIVE_PROVIDER -> 2
            else -> 3
        }
    }

    /**
     * A null response, or a missing status (treated as ""), gives false; only the six exact codes
     * listed, compared case-sensitively, give true.
     */
    internal fun isValidTransStatus(response: TransactionResponse?): Boolean {
        if (response == null) return false

        return when (response.transaction?.transStatus.orEmpty()) {
            "A", "C", "D", "F", "R", "NC" -> true
            else -> false
        }
    }

    /**
     * Sends the amount plus tip, where a null tip counts as zero: 100.00 plus 15.00 gives 115.0,
     * and a null amount gives null. It runs on the process lifecycle scope, so it is not tied to
     * the view model, sends ticket id 0 when there is no ticket, and only logs failures.
     */
    internal fun redeemCoupons() {
        val transaction = transactionResponse?.transaction

        val listCoupons = viewModel.coupons?.map { RedeemCouponItem(it) } ?: emptyList()
        val amountWithTips = total.amount?.add(total.tip ?: BigDecimal.ZERO)?.toDouble()
        val request = RedeemPromoCodeRequest(amountWithTips, transaction?.transactionId, listCoupons)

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

    companion object {
        /**
         * Freshness limit of two minutes for cached fixes, and the per-provider wait for a live
         * fix.
         */
        private const val MAX_FRESH_LOCATION_AGE_MS = 120000L
        private const val CURRENT_LOCATION_TIMEOUT_MS = 1500L
    }
}
