/*
 * Runs a contactless sale once the reader hands the card over: it answers the SDK's callbacks,
 * reads and encrypts the card's EMV data, looks up the bank data, posts the authorization and
 * reports each step and outcome through ContactlessProcessResultState.
 *
 * Its bank-data lookup sends a contactless card's encrypted TLV and KSN to the bank-data service and turns its callback
 * reply into a suspending result. On success it first reports which MSI promotions are activated
 * through onMsiModel and logs the BIN. It then checks the voucher ("vale") flags. A voucher card
 * the merchant accepts waits for a dialog choice; an unsupported one ends with an exception; any
 * other card returns the response data. Errors and failures log the movement type as UNKNOWN and
 * return null.
 */
package com.fenlebex.wpos6.transaction.contactless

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
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.PaymentMethod
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.io.transaction.tlv.BinCardRequest
import com.fenlebex.repository.io.transaction.tlv.BinCardResponse
import com.fenlebex.repository.servicies.coupons.CouponsServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsPostServiceListener
import com.fenlebex.repository.servicies.transactions.TransactionsService.TransactionsStatusServiceListener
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
import com.wisepos.smartpos.cardreader.CardReader
import com.wisepos.smartpos.cardreader.EmvCardListener
import com.wisepos.smartpos.cardreader.MagCardResponse
import com.wisepos.smartpos.cardreader.RfCardResponse
import com.wisepos.smartpos.device.Device
import com.wisepos.smartpos.keymanager.KeyManager
import com.wisepos.smartpos.transaction.TransProcess
import com.wisepos.smartpos.transaction.TransProcessListener
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.Response

class ContactlessProcessWork(
  private val viewModel: CardTransactionViewModel,
  private val total: Total,
  internal val contactlessResultState: ((ContactlessProcessResultState) -> Unit)? = null
) : TransProcessListener {

  private val device: Device? = WisePosSdk.getInstance().device
  private val cardReader: CardReader? = WisePosSdk.getInstance().cardReader
  private val transProcess: TransProcess? = WisePosSdk.getInstance().transProcess
  private val keyManager: KeyManager = WisePosSdk.getInstance().keyManager

  private val CONTACTLESS_LIMIT = 400

  private var longitude: Double? = null
  private var latitude: Double? = null

  internal var errorCode = -1

  internal var REVERSE_INTENT = 0

  internal val MAX_INTENT = 5

  private var cvr: CVR? = null

  private var transactionResponse: TransactionResponse? = null

  private var reverseTransaction: FinancialTransaction? = null

  private val locationListener = LocationListener { location ->
    if (isValidLocation(location)) {
      latitude = location.latitude
      longitude = location.longitude
      viewModel.logMsg(
        "Location fetched lat=$latitude lon=$longitude provider=${location.provider} accuracy=${location.accuracy}"
      )
    } else {
      viewModel.logMsg("Location fetched but ignored as invalid")
    }
  }

  private val emvCardListener: EmvCardListener = object : EmvCardListener {
    override fun onError(retCode: Int) {
      viewModel.logMsg("on Error $retCode")
    }

    override fun onMagCardDetected(magCardResponse: MagCardResponse) {
      viewModel.logMsg("on Magnetic Stripe")
      try {
        transProcess?.endTransaction()
      } catch (e: WisePosException) {
        e.printStackTrace()
      }
    }

    override fun onIcDetected(atr: String) {
    }

    override fun onRfCardDetected(rfCardResponse: RfCardResponse) {
      viewModel.logMsg("Contactless card detected")
      try {
        transProcess?.continueTransaction(null, this@ContactlessProcessWork)
      } catch (e: WisePosException) {
        e.printStackTrace()
      }
    }
  }

  private var promotion = Promotion.A_NORMAL

  override fun onTransReturn(returnType: Int, error: Int, interactionPoint: Int) {
    viewModel.logMsg("return type contactless: $returnType")
    viewModel.logMsg("interaction point: $interactionPoint")
    viewModel.logMsg("error: $error")

    if (error == 0) {
      when (returnType) {
        3 -> {
          viewModel.logMsg("TRX NEEDS TO GO ONLINE")

          val track2Data = transProcess?.getTlv("57")

          val tlvString = track2Data?.substring(4, track2Data.lastIndex)
          val pan = tlvString?.substringBefore('D')

          pan?.let {
            val panTrack2 = "5A" + (if (it.length < 19) "0${(it.length + 1) / 2}" else "10") + it

            transProcess?.setTlv(panTrack2)
          }

          val tag9F34 = transProcess?.getTlv("9F34")
          if (tag9F34.isNullOrEmpty()) {
            transProcess?.setTlv("9F3403000000")
          }

          val tag9F39 = transProcess?.getTlv("9F39")
          if (tag9F39.isNullOrEmpty()) {
            transProcess?.setTlv("9F390107")
          }

          transProcess?.setTlv("9F41020001")

          val binValidationData =
            transProcess?.getTlv("DF812957844F5A5F245F2A5F348182959A9B9C9F029F039F099F109F1A9F219F269F279F339F359F349F369F379F399F419F539F1E5F25819F5DDF41DF42")

          validateValerasCard(binValidationData!!)
        }

        7 -> {
          viewModel.logMsg(returnType.toString())
          viewModel.logMsg(interactionPoint.toString())
          transProcess?.continueTransaction(null, this)
        }

        8 -> {
          viewModel.logMsg("Transaction Approved")
          redeemCoupons()
          contactlessResultState?.invoke(ContactlessProcessResultState.ShowSuccessTransaction)
        }

        9 -> {
          viewModel.logMsg("Transaction Online Declined")
          viewModel.logMsg("errorCode: $errorCode")

          when (errorCode) {
            -1 -> showErrorScreen(
              errorCode,
              TransactionResult.ONLINE_DECLINED,
              ReverseType.EMV_FAILED
            )

            WposErrorCode.ERR_OPERATION_IN_PROGRESS ->
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  errorCode,
                  TransactionResult.OPERATION_IN_PROGRESS.value
                )
              )

            WposErrorCode.ERR_NO_NETWORK ->
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  errorCode,
                  TransactionResult.UNSUCCESSFUL_OPERATION.value
                )
              )

            WposErrorCode.ERR_SERVER_TIMEOUT -> showErrorScreen(errorCode, TransactionResult.UNSUCCESSFUL_OPERATION)

            WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST -> {
              showErrorScreen(
                errorCode,
                TransactionResult.ONLINE_DECLINED,
                ReverseType.TIMEOUT_TO_HOST
              )
            }

            1001 -> contactlessResultState?.invoke(
              ContactlessProcessResultState.ShowErrorTransaction(
                errorCode,
                TransactionResult.ERROR.value
              )
            )

            else -> {
              showErrorScreen(error, TransactionResult.ERROR)
            }
          }
        }

        6 -> {
          viewModel.logMsg("Transaction Offline Declined")
          viewModel.logMsg("errorCode: $errorCode")

          when (errorCode) {
            -1 ->
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  WposErrorCode.ERR_TRX_DECLINED,
                  TransactionResult.BLOCKED_CARD.value
                )
              )

            WposErrorCode.ERR_OPERATION_IN_PROGRESS -> contactlessResultState?.invoke(
              ContactlessProcessResultState.ShowErrorTransaction(
                errorCode,
                TransactionResult.OPERATION_IN_PROGRESS.value
              )
            )

            WposErrorCode.ERR_NO_NETWORK ->
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  errorCode,
                  TransactionResult.UNSUCCESSFUL_OPERATION.value
                )
              )

            WposErrorCode.ERR_SERVER_TIMEOUT -> showErrorScreen(errorCode, TransactionResult.UNSUCCESSFUL_OPERATION)

            else -> {
              showErrorScreen(error, TransactionResult.OFFLINE_DECLINED)
            }
          }
        }

        4 -> {
          viewModel.logMsg("Transaction Terminated")
        }
        5 -> {
          contactlessResultState?.invoke(
            ContactlessProcessResultState.ShowErrorTransaction(
              errorCode,
              TransactionResult.OFFLINE_DECLINED.value
            )
          )
        }

        11 -> {
          showErrorScreen(error, TransactionResult.OFFLINE_DECLINED, ReverseType.RETURN_GAC2_DECLINED)
        }
      }
    } else {
      when (error) {
        134 -> {
          viewModel.logMsg("Contactless detected while perfoming mag")
          try {
            val magCardResponse = MagCardResponse()
            val ret = cardReader?.readMagCardAfterRfFail(magCardResponse)
            viewModel.logMsg("ret: $ret")

            if (ret != 0) {
              viewModel.logMsg("Contactless detected while perfoming mag 4")
              contactlessResultState?.invoke(
                ContactlessProcessResultState.MagReadFailed
              )
            } else {
              performMagneticRead(magCardResponse)
            }
          } catch (e: WisePosException) {
            viewModel.logMsg(e.toString())
            e.printStackTrace()
          }
          return
        }

        1003 -> {
          contactlessResultState?.invoke(
            ContactlessProcessResultState.ShowTryWithChipDialog
          )
          return
        }

        1040 -> {
          contactlessResultState?.invoke(
            ContactlessProcessResultState.ShowTryAgainDialog
          )
          return
        }
      }

      if (returnType == 4) {
        viewModel.logMsg("Transaction Terminated")
        viewModel.logMsg("errorCode: $errorCode")

        when (errorCode) {
          -1 -> showErrorScreen(
            -1,
            TransactionResult.ERROR,
            ReverseType.RETURN_TRANS_TERMINATED
          )

          WposErrorCode.ERR_OPERATION_IN_PROGRESS ->
            contactlessResultState?.invoke(
              ContactlessProcessResultState.ShowErrorTransaction(
                errorCode,
                TransactionResult.OPERATION_IN_PROGRESS.value
              )
            )

          else -> showErrorScreen(
            errorCode,
            TransactionResult.ERROR,
            ReverseType.RETURN_TRANS_TERMINATED
          )
        }
      }
    }
  }

  private fun performMagneticRead(magCardResponse: MagCardResponse) {
    if (magCardResponse.track2Status != 0) {
      contactlessResultState?.invoke(
        ContactlessProcessResultState.MagReadFailed
      )

      return
    }

    val track2data = magCardResponse.track2Data
    val track2String = String(track2data, Charsets.UTF_8)

    if (track2String.isEmpty()) {
      transProcess?.endTransaction()
      contactlessResultState?.invoke(
        ContactlessProcessResultState.MagReadFailed
      )
      return
    }

    val serviceCodeDigit =
      track2String.substringAfter('=')[4]

    when (serviceCodeDigit) {
      '2', '6' -> {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.MagReadUseChip
        )
      }

      else -> {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.MagneticStripeAction(magCardResponse)
        )
      }
    }
  }

  private fun encryptTLV(tlvSensitiveData: String): String {
    val vector = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    val dataByteArray = tlvSensitiveData.toByteArray(StandardCharsets.UTF_8)

    val encryptedData: ByteArray

    viewModel.logMsg("Encrypting Data")

    try {
      keyManager.setKeySetIdentifier("fenlebex")

      val cryptMode = 1
      val keyIdx = 1
      val keyType = 2

      encryptedData = keyManager.encryptData(
        cryptMode,
        keyIdx,
        keyType,
        dataByteArray,
        dataByteArray.size,
        vector,
        vector.size,
        3
      )
    } catch (e: WisePosException) {
      viewModel.logMsg(e.stackTraceToString())
      transProcess?.endTransaction()
      contactlessResultState?.invoke(
        ContactlessProcessResultState.ShowErrorTransaction(
          -1,
          TransactionResult.ERROR.value
        )
      )
      e.printStackTrace()
      return ""
    }

    return Convection.bytes2HexString(encryptedData)
  }

  fun validateValerasCard(tlv: String) {
    var response: BinCardResponse? = null

    var msisParameter = MsiModel()

    val encryptedTlv = encryptTLV(tlv)
    val ksn = keyManager.dukptGetKsn(1)

    try {
      runBlocking {
        response = validateValerasCard(encryptedTlv, ksn) { msisParameter = it }
      }

      val issuingBank = response?.issuingBank
      val productType = response?.productType

      requestPromotion(issuingBank, productType , msisParameter)
    } catch (e: Exception) {
      val message = e.message

      if (message == "ValeCardNotSupportedByMccStoreBranchException") {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowErrorTransaction(
            errorCode,
            TransactionResult.INVALID.value
          )
        )
      } else if (message == "ChangePaymentMethodException") {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowCalculator
        )
      } else {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowErrorTransaction(
            errorCode,
            TransactionResult.INVALID.value
          )
        )
      }
    }
  }

  /**
  * Returns the response data, or null on error or on failure; the vale dialog's cancel action
  * ends it with ChangePaymentMethodException. ksn must be non-null, because the !! throws before
  * any request is built.
  */
  private suspend fun validateValerasCard(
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
            cont.resume(null)
          }

          // The call itself failed to complete, and it is handled the same way as a
          // rejection.
          override fun onFailure(t: Throwable) {
            viewModel.logMsg(t.toString())
            LogHandler.setMovementType_TransactionLogEntity("UNKNOWN")
            cont.resume(null)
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
                    ChangePaymentMethodFailure(cont)
                  )
                )
              } else {
                // errorCode is set before the exception is raised, so it is
                // already in place when the caller's catch runs.
                errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED
                cont.resumeWithException(Exception("ValeCardNotSupportedByMccStoreBranchException"))
              }
            } else {
              cont.resume(response.body()?.data)
            }
          }

        }
      )
    }
  }

  private val MIN_AMOUNT_PROMOTION = 300

  private fun requestPromotion(issuingBank: String?, productType: String?, msisParameter: MsiModel) {
    if (viewModel.isEnablePinpad) {
      processOnlineTransaction()
    } else if (issuingBank != null && productType != null) {
      if (productType == "C") {
        if (issuingBank == "BANAMEX" || issuingBank == "CITIBANAMEX") {
          processOnlineTransaction()
        } else {
          val isMsiPromotionActive = runBlocking {
            viewModel.storeConfigRepository.getStoreConfig()?.isMsiEnable ?: false
          }
          val totalAmount = total.amount?.toDouble() ?: 0.0

          if (isMsiPromotionActive && totalAmount >= MIN_AMOUNT_PROMOTION) {
            if (!msisParameter.hasMsiEnable()) {
              processOnlineTransaction()
            } else {
              processOnlineTransaction()
            }
          } else {
            processOnlineTransaction()
          }
        }
      } else {
        processOnlineTransaction()
      }
    } else {
      processOnlineTransaction()
    }
  }

  private fun processOnlineTransaction() {
    val dateTime = Date().time
    val transactionControlNumber = "${dateTime}${viewModel.terminalId}"

    val lastTag = "9F5300"

    val emvTlv = transProcess?.getTlv("DF812957844F5A5F245F2A5F348182959A9B9C9F019F029F039F099F109F1A9F219F269F279F339F359F349F369F379F399F419F539F1E9F6E")
    val encryptedTlv = encryptTLV(emvTlv!!+lastTag)
    val ksn = keyManager.dukptGetKsn(1)

    var paymentResult = StringBuilder()

    LogHandler.initEntities(
      context = viewModel.app,
      controlNumber = transactionControlNumber,
      date = dateTime,
      amount = total.amount.toString(),
      storeId = viewModel.storeId,
      storeBranchId = viewModel.storeBranchId
    )

    try {
      runBlocking {
        transactionResponse = suspendCoroutine { continuation ->
          doFinancialTransaction(
            tlvSensitiveData = encryptedTlv,
            ksnTransaction = ksn!!,
            controlNumber = transactionControlNumber,
            listenerPost = processOnlineTransactionListener(
              tlvSensitiveData = encryptedTlv,
              controlNumber = transactionControlNumber,
              ksnTransaction = ksn,
              continuation = continuation
            )
          )
        }
      }
    } catch (e: Exception) {
      if (e.message == "NoNetworkException") {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowErrorTransaction(
            WposErrorCode.ERR_NO_NETWORK,
            TransactionResult.UNSUCCESSFUL_OPERATION.value
          )
        )
      } else {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowErrorTransaction(
            errorCode,
            TransactionResult.INVALID.value
          )
        )
      }
    }

    keyManager.dukptIncreaseKsn(1)

    transactionResponse?.transaction?.transStatus?.let { transStatus ->
      paymentResult.append("DF8187010100")

      when (TransStatus.fromString(transStatus)) {
        TransStatus.A, TransStatus.NC, TransStatus.C -> {
          paymentResult.append("8A023030")
        }

        else -> {
          paymentResult.append("8A025A33")
          when (transactionResponse?.transaction?.responseCode) {
            "05", "12" -> {
              errorCode = 1001
            }

            "13" -> {
              errorCode = 1001
            }

          }
        }
      }
    } ?: run {

      when (transactionResponse?.transaction?.responseCode) {
        "05", "12" -> {
          errorCode = 1001
        }

        "13" -> {
          errorCode = 1001
        }

      }

      paymentResult.append("DF81870101018A025A33")
    }

    transProcess?.continueTransaction(paymentResult.toString(), this)
  }

  private fun doFinancialTransaction(
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    listenerPost: TransactionsPostServiceListener
  ) {
    updateLocationIfAvailable()
    val financialTransaction = buildFinancialTransaction(
      tlvSensitiveData,
      ksnTransaction,
      controlNumber,
      "NONE"
    )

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

  private fun getLastLocation(): Location? {
    if (!hasLocationPermission()) {
      return null
    }

    val locationManager =
      viewModel.app.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val locations = locationManager.getProviders(true).mapNotNull { provider ->
      val location = runCatching { locationManager.getLastKnownLocation(provider) }
        .getOrNull()
      if (location == null) {
        runCatching {
          locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper())
        }
      }
      location
    }

    val validLocations = locations.filter { location -> isValidLocation(location) }

    if (validLocations.isEmpty()) {
      return null
    }

    return validLocations
      .filter { location -> isFreshLocation(location) }
      .takeIf { it.isNotEmpty() }
      ?.minWithOrNull(
        compareBy<Location> { normalizedAccuracy(it) }
          .thenBy { locationAgeMs(it) }
          .thenBy { providerPriority(it.provider) }
      )
      ?: validLocations.minWithOrNull(
        compareBy<Location> { locationAgeMs(it) }
          .thenBy { normalizedAccuracy(it) }
          .thenBy { providerPriority(it.provider) }
      )
  }

  private fun showErrorScreen(
    errorCode: Int,
    transactionResult: TransactionResult,
    reverseType: ReverseType? = null
  ) {
    if (Validator().isTransactionDeclined(transactionResponse) || reverseTransaction == null) {
      when (reverseType) {
        ReverseType.EMV_FAILED -> {
          contactlessResultState?.invoke(
            ContactlessProcessResultState.ShowDeclineTransaction
          )
          return
        }

        ReverseType.TIMEOUT_TO_HOST -> {
          // A host timeout still goes on to the reverse below
        }

        else -> {
          contactlessResultState?.invoke(
            ContactlessProcessResultState.ShowErrorTransaction(
              errorCode,
              transactionResult.value
            )
          )
          return
        }
      }
    }

    reverseTransaction?.let { reverseTransaction ->
      reverseType?.let { reverseType ->
        reverseTransaction.reverseType = reverseType.name
      }

      doReverseFinancialTransaction(
        reverseFinancialTransaction = reverseTransaction,
        listenerPost =
        object : TransactionsPostServiceListener {
          override fun onFailure(t: Throwable) {
            when (t) {
              is UnknownHostException, is ConnectException -> {
                contactlessResultState?.invoke(
                  ContactlessProcessResultState.ShowErrorTransaction(
                    WposErrorCode.ERR_NO_NETWORK,
                    TransactionResult.UNSUCCESSFUL_OPERATION.value
                  )
                )
              }

              else -> {
                if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                  contactlessResultState?.invoke(
                    ContactlessProcessResultState.ShowErrorTransaction(
                      errorCode,
                      TransactionResult.OPERATION_IN_PROGRESS.value
                    )
                  )
                } else {
                  contactlessResultState?.invoke(
                    ContactlessProcessResultState.ShowErrorTransaction(
                      WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                      TransactionResult.OPERATION_IN_PROGRESS.value
                    )
                  )
                }
              }
            }
          }

          override fun onSuccess(response: Response<Message<TransactionResponse>>) {
            if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  errorCode,
                  TransactionResult.OPERATION_IN_PROGRESS.value
                )
              )
            } else {
              response.body()?.data?.let {
                contactlessResultState?.invoke(ContactlessProcessResultState.ProcessOnlineReverseResult(it))
              }

              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowUnsuccessfulOperation(errorCode)
              )
            }
          }

          override fun onError(error: ErrorResponse) {
            if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  errorCode,
                  TransactionResult.OPERATION_IN_PROGRESS.value
                )
              )
            } else {
              contactlessResultState?.invoke(
                ContactlessProcessResultState.ShowErrorTransaction(
                  WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                  TransactionResult.OPERATION_IN_PROGRESS.value
                )
              )
            }
          }
        },
      )
    }
  }

  private fun doReverseFinancialTransaction(
    reverseFinancialTransaction: FinancialTransaction,
    listenerPost: TransactionsPostServiceListener
  ) {
    TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
      token = viewModel.jwt,
      storeId = viewModel.storeId.toInt(),
      storeBranchId = viewModel.storeBranchId.toInt(),
      terminalId = viewModel.terminalId,
      financialTransaction = reverseFinancialTransaction.copy(transactionType = "Reverse"),
      listener = listenerPost
    )
  }

  fun onFailureFinancialTransaction(
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    continuation: Continuation<TransactionResponse?>,
    t: Throwable
  ) {
    when (t) {
      is SocketTimeoutException -> {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowLoadingLabels(true)
        )

        requestTransactionStatus(
          tlvSensitiveData = tlvSensitiveData,
          ksnTransaction = ksnTransaction,
          controlNumber = controlNumber,
          continuation = continuation
        )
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
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    continuation: Continuation<TransactionResponse?>
  ) {
    viewModel.viewModelScope.launch(Dispatchers.IO) {
      delay(5000)

      TransactionsServiceImpl.INSTANCE.statusTransaction(
        token = viewModel.jwt,
        storeId = viewModel.storeId.toInt(),
        storeBranchId = viewModel.storeBranchId.toInt(),
        controlNumber = controlNumber,
        listenerPost = requestTransactionStatusListener(
          tlvSensitiveData = tlvSensitiveData,
          ksnTransaction = ksnTransaction,
          controlNumber = controlNumber,
          continuation = continuation
        )
      )
    }
  }

  //region Service Callback
  private fun processOnlineTransactionListener(
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    continuation: Continuation<TransactionResponse?>
  ) =
    object : TransactionsPostServiceListener {

      override fun onFailure(t: Throwable) {
        onFailureFinancialTransaction(
          tlvSensitiveData = tlvSensitiveData,
          ksnTransaction = ksnTransaction,
          controlNumber = controlNumber,
          continuation = continuation,
          t = t
        )
      }

      override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ProcessOnlineTransactionResult(response.body()?.data!!)
        )

        when (response.code()) {
          Messages.HTTP_CREATED -> {
            transactionResponse = response.body()?.data
            continuation.resumeWith(Result.success(response.body()?.data))
          }

          Messages.HTTP_OK -> {
            transactionResponse = response.body()?.data
            continuation.resumeWith(Result.success(response.body()?.data))
          }

          Messages.HTTP_ACCEPTED -> {
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
          }

          Messages.HTTP_NO_CONTENT -> {
            errorCode = 1001
            continuation.resumeWith(Result.success(null))
          }

          Messages.HTTP_BAD_REQUEST -> {
            errorCode = 10012
            continuation.resumeWith(Result.success(null))
          }

          else -> {
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
          }
        }
      }

      override fun onError(error: ErrorResponse) {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ProcessOnlineTransactionResultError(error)
        )

        when (error.message) {
          Messages.NO_NETWORK_MESSAGE -> {
            errorCode = WposErrorCode.ERR_NO_NETWORK
            continuation.resumeWith(Result.success(null))
          }

          Messages.BAD_REQUEST_MESSAGE -> {
            errorCode = 10012
            continuation.resumeWith(Result.success(null))
          }

          Messages.IMPLEMENTATION_ERROR_MESSAGE -> {
            errorCode = WposErrorCode.ERR_SERVER_TIMEOUT_HOST_TO_HOST
            continuation.resumeWith(Result.success(null))
            return
          }

          else -> {
            continuation.resumeWith(Result.success(null))
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS

            when (isValidTransStatus(transactionResponse)) {
              true -> {
                when (reverseTransaction) {
                  null -> {

                  }

                  else -> {
                    saveReverseTransaction(reverseTransaction!!)
                  }
                }
              }

              false -> {

              }
            }
          }
        }
      }
    }

  private fun requestTransactionStatusListener(
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    continuation: Continuation<TransactionResponse?>
  ) =
    object : TransactionsStatusServiceListener {

      override fun onFailure(t: Throwable) {
        when (t) {
          is SocketTimeoutException, is UnknownHostException, is ConnectException -> {
            requestTransactionStatus(
              tlvSensitiveData = tlvSensitiveData,
              ksnTransaction = ksnTransaction,
              controlNumber = controlNumber,
              continuation = continuation
            )
          }

          else -> {
            viewModel.logMsg(t.message.toString())

            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            contactlessResultState?.invoke(
              ContactlessProcessResultState.ShowLoadingLabels(false)
            )
            continuation.resumeWithException(t)
          }
        }
      }

      override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowLoadingLabels(false)
        )

        when (response.code()) {
          Messages.HTTP_CREATED, Messages.HTTP_OK -> {
            processOnlineTransactionListener(
              tlvSensitiveData = tlvSensitiveData,
              controlNumber = controlNumber,
              ksnTransaction = ksnTransaction,
              continuation = continuation
            )
              .onSuccess(response)
          }

          Messages.HTTP_ACCEPTED -> {
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
          }

          Messages.HTTP_BAD_REQUEST -> {
            errorCode = 10012
            continuation.resumeWith(Result.success(null))
          }

          else -> {
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
          }
        }
      }

      override fun onError(error: ErrorResponse) {
        contactlessResultState?.invoke(
          ContactlessProcessResultState.ShowLoadingLabels(false)
        )

        when (error.message) {
          Messages.BAD_REQUEST_MESSAGE, Messages.HTTP_FORBIDDEN_MESSAGE -> {
            errorCode = 10012
            continuation.resumeWith(Result.success(null))
          }

          else -> {
            errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS
            continuation.resumeWith(Result.success(null))
          }
        }
      }
    }
  //endregion Service Callback

  fun deleteReverseTransaction() {
    reverseTransaction = null
  }

  fun saveReverseTransaction(financialTransaction: FinancialTransaction) {
    reverseTransaction = financialTransaction
  }

  fun isValidTransStatus(transactionResponse: TransactionResponse?): Boolean {
    transactionResponse?.let {
      val transStatus = it.transaction?.transStatus ?: ""

      return when (transStatus) {
        "A" -> true
        "C" -> true
        "D" -> true
        "F" -> true
        "R" -> true
        "NC" -> true
        else -> false
      }
    } ?: return false
  }

  fun buildFinancialTransaction(
    tlvSensitiveData: String,
    ksnTransaction: String,
    controlNumber: String,
    reverseType: String
  ): FinancialTransaction {
    val cvm = getCVM()

    val card = Card(
      cvr = cvm,
      entryMode = getEntryMode(),
      emvTags = EMVTags(tags = tlvSensitiveData)
    )

    val shouldSign = cvm == CVR.SIGNATURE

    return FinancialTransaction(
      description = viewModel.description,
      transactionType = "Auth",
      capturePlan = null,
      card = card,
      crypto = ksnTransaction,
      latitude = latitude,
      longitude = longitude,
      paymentMethod = PaymentMethod.CARD.value,
      pendingSignature = shouldSign,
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

  private fun updateLocationIfAvailable() {
    val resolvedLocation = runBlocking {
      getLastLocation() ?: getCurrentLocation()
    }

    resolvedLocation?.let { location ->
      longitude = location.longitude
      latitude = location.latitude
      viewModel.logMsg(
        "Location selected lat=$latitude lon=$longitude provider=${location.provider} " +
          "accuracy=${location.accuracy} time=${location.time}"
      )
    } ?: run {
      viewModel.logMsg(
        "Location unavailable. fine=${hasFineLocationPermission()} " +
          "coarse=${hasCoarseLocationPermission()}"
      )
    }
  }

  private suspend fun getCurrentLocation(): Location? {
    if (!hasLocationPermission()) {
      return null
    }

    val locationManager =
      viewModel.app.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val enabledProviders = listOf(
      LocationManager.GPS_PROVIDER,
      LocationManager.NETWORK_PROVIDER,
      LocationManager.PASSIVE_PROVIDER
    ).filter { provider ->
      locationManager.isProviderEnabled(provider)
    }

    enabledProviders.forEach { provider ->
      requestFreshLocation(locationManager, provider)?.let { location ->
        return location
      }
    }

    return null
  }

  private suspend fun requestFreshLocation(
    locationManager: LocationManager,
    provider: String
  ): Location? {
    return withTimeoutOrNull(CURRENT_LOCATION_TIMEOUT_MS) {
      suspendCancellableCoroutine { continuation ->
        var callScheduled = false

        locationManager.getCurrentLocation(
          provider,
          null,
          viewModel.app.applicationContext.mainExecutor
        ) { location ->
          if (callScheduled) return@getCurrentLocation

          callScheduled = true
          if (continuation.isActive && location != null && isValidLocation(location)) {
            continuation.resume(location)
          } else if (continuation.isActive) {
            continuation.resume(null)
          }
        }
      }
    }
  }

  private fun hasLocationPermission(): Boolean =
    hasFineLocationPermission() || hasCoarseLocationPermission()

  private fun hasFineLocationPermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
      viewModel.app.applicationContext,
      android.Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
  }

  private fun hasCoarseLocationPermission(): Boolean {
    return ActivityCompat.checkSelfPermission(
      viewModel.app.applicationContext,
      android.Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
  }

  internal fun isValidLocation(location: Location): Boolean =
    !(location.latitude == 0.0 && location.longitude == 0.0) &&
      location.latitude in -90.0..90.0 &&
      location.longitude in -180.0..180.0 &&
      normalizedAccuracy(location) < Float.MAX_VALUE

  private fun isFreshLocation(location: Location): Boolean =
    locationAgeMs(location) <= MAX_FRESH_LOCATION_AGE_MS

  private fun locationAgeMs(location: Location): Long =
    System.currentTimeMillis()
      .minus(location.time)
      .absoluteValue

  private fun normalizedAccuracy(location: Location): Float =
    if (location.hasAccuracy() && location.accuracy > 0f) location.accuracy else Float.MAX_VALUE

  private fun providerPriority(provider: String?): Int =
    when (provider) {
      LocationManager.GPS_PROVIDER -> 0
      LocationManager.NETWORK_PROVIDER -> 1
      LocationManager.PASSIVE_PROVIDER -> 2
      else -> 3
    }

  private fun getCVM(): CVR {
    val outCome = transProcess?.getTlv("DF8129")

    var data = ByteArray(3)

    if (outCome != "") {
      val tagList = TLVList.fromBinary(outCome)
      val tagDF8129 = tagList.getTLV("DF8129")

      if (tagDF8129 != null) {
        data = tagDF8129.bytesValue ?: ByteArray(4)
      }

      return if ((data[3].toInt() and 0x10) == 16) {
        CVR.SIGNATURE
      } else {
        CVR.WITHOUT_AUTHENTICATION
      }
    }

    return CVR.WITHOUT_AUTHENTICATION
  }

  override fun onWaitCard() {
    viewModel.logMsg("on Wait card")
    getLastLocation()
  }

  override fun onMultiAppSelection(candidateAppDataTlvList: List<String>, isFirstSelect: Boolean) {
    viewModel.logMsg("onMultiAppSelection")

    viewModel.logMsg("onRequestAppSelect candidateAppDataTlvList: $candidateAppDataTlvList isFirstSelect:$isFirstSelect")

    contactlessResultState?.invoke(
      ContactlessProcessResultState.ShowSelectApplicationDialog(candidateAppDataTlvList.toList())
    )
  }

  override fun onInputPin(pinInputFlag: Int) {
    viewModel.logMsg("onInputPin")

    // Flag 16 requests an online PIN; anything else is handled as offline PIN
    val isOnlinePinType = (pinInputFlag == 16)

    contactlessResultState?.invoke(
      ContactlessProcessResultState.ShowChipPinPadDialog(
        if (isOnlinePinType) {
          1
        } else {
          2
        }
      ) { error, sw1sw2 ->
        try {
          if (error == 0 && isOnlinePinType) {
            val encryptedPinBlock = ByteArray(16)
            val len = IntArray(1)

            val pan = updatePan()

            val pinPad = WisePosSdk.getInstance().pinpad
            pinPad?.getPinBlock(
              1,
              4,
              0,
              1,
              pan,
              null,
              0,
              encryptedPinBlock,
              len
            )
            transProcess?.continueTransaction(null, this)
          } else if (error == 0 && sw1sw2 != 25536) {
            cvr = CVR.OFFLINE_PIN
            transProcess?.continueTransaction(null, this)
          } else if (sw1sw2 == 25536) {
            errorCode = WposErrorCode.ERR_NIP_TRIES_EXCEEDED
            transProcess?.endTransaction()
          } else if (error == 7063) {
            errorCode = error
            transProcess?.endTransaction()
          } else {
            transProcess?.continueTransaction(null, this)
          }
        } catch (e: WisePosException) {
          transProcess?.endTransaction()
        }
      }
    )
  }

  private fun updatePan(): String {
    val panTlv = transProcess?.getTlv("5A")
    val pan: String

    if (panTlv != null && panTlv != "") {
      pan = panTlv.substring(4)
    } else {
      val track2Tlv = transProcess?.getTlv("57")
      pan = track2Tlv?.substring(4, track2Tlv.indexOf("D")) ?: ""
    }

    return pan
  }

  private fun getEntryMode(): Int {
    val str82 = transProcess?.getTlv("82")
    var data82: ByteArray? = null
    var entryMode: Int = EntryMode.CONTACTLESS.value
    val str9f6e = transProcess?.getTlv("9F6E")

    val tlvList82 = TLVList.fromBinary(str82)
    val tag82 = tlvList82.getTLV("82")

    if (tag82 != null) {
      data82 = tag82.bytesValue
    }

    if (str9f6e != "") {
      val tagList9f6e = TLVList.fromBinary(str9f6e)
      val tag9f6e = tagList9f6e.getTLV("9F6E")
      var data9f6e: ByteArray? = null

      if (tag9f6e != null) {
        data9f6e = tag9f6e.bytesValue
      }

      if (data9f6e != null) {
        if ((data9f6e[0].toInt() and 64) == 64) {
          transProcess?.setTlv("9F39015B")
          entryMode = EntryMode.CONTACTLESS_MAGSTRIPE.value
        }
      }

      if (data82 != null) {
        if ((data82[1].toInt() and 128) == 128) {
          transProcess?.setTlv("9F390107")
          entryMode = EntryMode.CONTACTLESS.value
        }
      }
    }

    return entryMode
  }

  override fun onPresentCardAgain() {
    viewModel.logMsg("onPresentCardAgain")
  }

  override fun onNfcCardReadingCompleted(nfcCardReadResult: Int) {
    viewModel.logMsg("onNfcCardReadingCompleted")
    device?.beep(0, 200)
    try {
      transProcess?.continueTransaction(null, this)
    } catch (e: WisePosException) {
      e.printStackTrace()
    }
  }

  override fun onObtainData(type: Int, firstData: ByteArray?, secondData: ByteArray?) {
    viewModel.logMsg("onObtainData")
    try {
      transProcess?.continueTransaction(null, this)
    } catch (e: WisePosException) {
      e.printStackTrace()
    }
  }

  private fun redeemCoupons() {
    val transaction = transactionResponse?.transaction
    val couponItems = viewModel.coupons?.map { coupon -> RedeemCouponItem(coupon) } ?: emptyList()

    val value = total.amount?.add(total.tip ?: BigDecimal.ZERO)?.toDouble()
    val redeemPromoCodeRequest = RedeemPromoCodeRequest(
      amount = value,
      transactionId = transaction?.transactionId,
      coupons = couponItems
    )

    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
      try {
        CouponsServiceImpl.INSTANCE.redeemPromoCode(
          token = viewModel.jwt,
          storeId = viewModel.storeId,
          storeBranchId = viewModel.storeBranchId,
          ticketId = transaction?.ticket?.ticketId ?: 0L,
          request = redeemPromoCodeRequest
        )
      } catch (e: Exception) {
        viewModel.logMsg("Error redeeming coupons: ${e.message}")
      }
    }
  }

  companion object {
    private const val MAX_FRESH_LOCATION_AGE_MS = 2 * 60 * 1000L
    private const val CURRENT_LOCATION_TIMEOUT_MS = 1_500L
  }

}
