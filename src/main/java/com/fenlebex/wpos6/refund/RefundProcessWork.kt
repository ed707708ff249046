/*
 * Reads a card through the WisePos transaction process to identify it for a refund, then queries
 * the backend for that card's refundable transactions. The SDK calls the TransProcessListener
 * methods as the read progresses. onTransReturn either resumes the process with
 * continueTransaction or, at interaction point 3, calls readPan. readPan takes the PAN from tag
 * 5A, or from tag 57 when 5A is empty, ends the SDK transaction and keeps only the last four
 * digits for getRefundableTransactionsCandidates. Every outcome reaches the caller only through
 * the optional refundResultState callback.
 */
package com.fenlebex.wpos6.refund

import androidx.lifecycle.viewModelScope

import com.fenlebex.android.repository.domain.StoreData
import com.fenlebex.commons.utils.DateUtils
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos6.transaction.CardTransactionViewModel
import com.fenlebex.wpos6.utils.Convection
import com.fenlebex.wpos6.utils.TLV
import com.fenlebex.wpos6.utils.TLVList
import com.wisepos.smartpos.WisePosException
import com.wisepos.smartpos.WisePosSdk
import com.wisepos.smartpos.cardreader.CardReader
import com.wisepos.smartpos.cardreader.MagCardResponse
import com.wisepos.smartpos.device.Device
import com.wisepos.smartpos.keymanager.KeyManager
import com.wisepos.smartpos.transaction.TransProcess
import com.wisepos.smartpos.transaction.TransProcessListener

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This instance is passed to every continueTransaction call, so later SDK steps call back here.
 * When refundResultState is null, every outcome is dropped.
 */
class RefundProcessWork(
    val viewModel: CardTransactionViewModel,
    var entryModes: Int,
    private val refundResultState: ((RefundResultState) -> Unit)? = null
) : TransProcessListener {
    private val device: Device? = WisePosSdk.getInstance().device
    private val cardReader: CardReader? = WisePosSdk.getInstance().cardReader
    private val transProcess: TransProcess? = WisePosSdk.getInstance().transProcess
    private var cardType: Int = 0
    private var magCardResponse: MagCardResponse? = null
    private val keyManager: KeyManager = WisePosSdk.getInstance().keyManager
    /* Transaction Interface Callback */
    override fun onWaitCard() {

    }

    override fun onMultiAppSelection(apps: MutableList<String>?, needSelect: Boolean) {

    }

    /**
     * A nonzero error always ends in CardReadFailed. With error 0, returnType 7 resumes at
     * interaction point 1 and reads the PAN at point 3. returnType 10 resumes only when
     * magCardResponse is set. Any other combination is ignored.
     */
    override fun onTransReturn(
        returnType: Int,
        error: Int,
        interactionPoint: Int
    ) {
        if (error == 0) {
            when (returnType) {
                7 -> {
                    if (interactionPoint == 1) {
                        try {
                            transProcess?.continueTransaction(
                                null,
                                this
                            )
                        } catch (e: WisePosException) {
                            // A failure here is printed, ends the SDK transaction and is reported
                            // as a failed read.
                            e.printStackTrace()
                            transProcess?.endTransaction()
                            refundResultState?.invoke(RefundResultState.CardReadFailed)
                        }
                    }
                    if (interactionPoint == 3) {
                        readPan()
                    }
                }
                10 -> {
                    if (magCardResponse != null) {
                        transProcess?.continueTransaction(
                            null,
                            this
                        )
                    }
                }
            }
        } else {
            refundResultState?.invoke(RefundResultState.CardReadFailed)
        }
    }

    override fun onNfcCardReadingCompleted(status: Int) {
        continueRefundTransaction()
    }

    override fun onInputPin(pinType: Int) {

    }

    override fun onObtainData(code: Int, accList: ByteArray?, tlvData: ByteArray?) {
        continueRefundTransaction()
    }

    override fun onPresentCardAgain() {
    }

    /**
     * On a WisePosException it logs the trace, ends the SDK transaction and then reports
     * CardReadFailed.
     */
    private fun continueRefundTransaction() {
        try {
            transProcess?.continueTransaction(
                null,
                this
            )
        } catch (e: WisePosException) {
            viewModel.logMsg(e.stackTraceToString())
            /* 트랜잭션 종료 */
            transProcess?.endTransaction()
            refundResultState?.invoke(RefundResultState.CardReadFailed)
        }
    }

    /* Application Selection Callback */
    fun onApplicationSelected(tlv: String, applicationIndex: Int) {
        // Runs on a new thread, so the SDK call never blocks the caller. The index is sent as a
        // single byte under tag DF818309, hex-encoded. For example, index 2 becomes byte 0x02, and
        // indexes above 127 wrap to negative byte values.
        Thread {
            val valueIndex = ByteArray(1)
            valueIndex[0] = applicationIndex.toByte()
            val selectedIndexTlv = TLV.fromData("DF818309", valueIndex)
            try {
                transProcess?.continueTransaction(
                    Convection.byte2HexStr(selectedIndexTlv?.rawData),
                    this
                )
            } catch (e: WisePosException) {
                e.printStackTrace()
                transProcess?.endTransaction()
                refundResultState?.invoke(RefundResultState.CardReadFailed)
            }
        }.start()
    }

    /**
     * Acts only when tag 9C has the value "20". Otherwise it returns without ending the
     * transaction or reporting anything.
     */
    private fun readPan() {
        val list =
            TLVList.fromBinary(transProcess?.getTlv("9C"))
        val tlv_9c = list.getTLV("9C")
        if (null != tlv_9c) {
            if (tlv_9c.value == "20") {
                var tlv_5a_hex: String = transProcess?.getTlv("5A") ?: ""

                // Without tag 5A, the PAN comes from tag 57: the first four hex characters and the
                // last character are dropped, and the rest is cut before the first 'D'. Tag 57
                // must then be present, or the !! throws.
                if (tlv_5a_hex.isEmpty()) {
                    val tlv_57 = transProcess?.getTlv("57")
                    val tlv_5a_value = tlv_57
                        ?.substring(4, tlv_57.lastIndex)
                        ?.substringBefore('D')!!

                    // The length field is "0" plus half the digit count rounded up when there are
                    // fewer than 19 digits, so both 16 and 15 digits give "08". With 19 digits it
                    // is "0A". An odd digit count is padded with an F to whole bytes.
                    tlv_5a_hex = "5A" +
                            if (tlv_5a_value.length < 19) {
                                "0${(tlv_5a_value.length + 1) / 2}"
                            } else {
                                "0A"
                            } + tlv_5a_value + if (tlv_5a_value.length % 2 == 1) "F" else ""
                }
                val tlv5a = TLVList.fromBinary(tlv_5a_hex)
                val tlv5aData = tlv5a.getTLV("5A")

                var pan = TLV.bytes2HexString(tlv5aData?.bytesValue)

                //Decode Pan
                if (pan != null) {
                    // Removes the first uppercase F anywhere in the string and every lowercase f.
                    // For example, "476173900101001F" becomes "476173900101001", whose last four
                    // characters are "1001".
                    pan = pan.replaceFirst("F", "").replace("f", "")
                }
                transProcess?.endTransaction()

                // Refactor the PAN to be only the last 4 digits
                val last4Pan = pan?.takeLast(4) ?: ""

                getRefundableTransactionsCandidates(last4Pan)
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes under key set "fenlebex", passing an 8-byte vector buffer with its
     * length, and returns the result as hex. On a WisePosException it ends the SDK transaction and
     * returns "", so callers must treat an empty result as failure.
     */
    private fun encryptTLV(tlv: String): String {
        val data = tlv.toByteArray(StandardCharsets.UTF_8)
        val vectorData = ByteArray(8)
        var encryptData: ByteArray? = null

        viewModel.logMsg("Encrypting Data")
        try {

            keyManager.setKeySetIdentifier("fenlebex")
            encryptData = keyManager.encryptData(
                1,
                1,
                2,
                data,
                data.size,
                vectorData,
                vectorData.size,
                3
            )
        } catch (e: WisePosException) {
            viewModel.logMsg(e.stackTraceToString())
            e.printStackTrace()
            // Finish transaction
            transProcess?.endTransaction()
            return ""
        }
        return Convection.bytes2HexString(encryptData)
    }

    private fun getRefundableTransactionsCandidates(last4Digits: String) {
        // The coroutine runs on Dispatchers.IO, so refundResultState is invoked off the main
        // thread, and a receiver that touches UI must switch threads. With no store user, the
        // token is empty and both ids are 0.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val storeUser = viewModel.storeUserRepository.getStoreUser()
            val token = storeUser?.jwt ?: ""
            val storeId = viewModel.storeUserRepository.getStoreUser()?.storeId ?: 0L
            val storeBranchId = viewModel.storeUserRepository.getStoreUser()?.storeBranchId ?: 0L
            val storeData = StoreData(
                token = token,
                storeId = storeId.toString(),
                storeBranchId = storeBranchId.toString()
            )

            val dateRange = DateUtils.yesterdayAndSixtyDaysAgo()
            // Searches from dateRange.first to dateRange.second for types "NC" and "C" matching
            // the last four digits, and asks only for PageRequest(0, 10).
            val transReq = TransactionRefund(
                from = dateRange.first,
                to = dateRange.second,
                last4Digits = last4Digits,
                transactionTypes = listOf("NC", "C"),
                storeBranchId = storeBranchId
            )

            val trxResponse = viewModel
                .refundRepository
                .getRemoteRefundableTransactions(
                    storeData = storeData,
                    transactionsRequest = transReq,
                    pageRequest = PageRequest(0, 10)
                )

            when {
                trxResponse.isSuccess -> {
                    val trxRes = trxResponse.getOrThrow()
                    // An empty page is reported through the same failure state as an error.
                    if (trxRes.content.isEmpty()) {
                        refundResultState?.invoke(
                            RefundResultState.GetRefundableTransactionsFail(
                                Exception("No transactions found")
                            )
                        )
                    } else {
                        refundResultState?.invoke(
                            RefundResultState.GetLinkedTrxSuccess(
                                trxRes,
                                transReq
                            )
                        )
                    }
                }
                trxResponse.isFailure -> {
                    val trxException = trxResponse.exceptionOrNull()
                    // A failure is reported only when an exception is attached.
                    if (trxException != null) {
                        refundResultState?.invoke(
                            RefundResultState.GetRefundableTransactionsFail(
                                trxException
                            )
                        )
                    }
                }
            }
        }
    }
}
