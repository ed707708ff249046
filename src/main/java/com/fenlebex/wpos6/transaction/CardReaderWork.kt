/*
 * Drives one card-payment session through the WisePos SDK and turns its callbacks into
 * CardReadResultState reports for the view model. doTransaction ends any earlier session, builds a
 * hex TLV string from the transaction type, amount, date and time, and starts the SDK process on a
 * new thread. The SDK then calls onWaitCard, which opens the reader with emvCardListener. That
 * listener records the card interface in cardType, then reports a chip insert, continues the
 * contactless flow, or checks a swiped track. Later SDK results arrive in onTransReturn and are
 * split by transaction type; cardType and the stored magnetic response decide what gets reported.
 */
package com.fenlebex.wpos6.transaction

import androidx.lifecycle.viewModelScope
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.wpos6.transaction.reader.CardReadResultState
import com.fenlebex.wpos6.utils.Convection
import com.fenlebex.wpos6.utils.TLV
import com.wisepos.smartpos.WisePosException
import com.wisepos.smartpos.WisePosSdk
import com.wisepos.smartpos.cardreader.CardReader
import com.wisepos.smartpos.cardreader.EmvCardListener
import com.wisepos.smartpos.cardreader.MagCardResponse
import com.wisepos.smartpos.cardreader.RfCardResponse
import com.wisepos.smartpos.device.Device
import com.wisepos.smartpos.transaction.TransOption
import com.wisepos.smartpos.transaction.TransProcess
import com.wisepos.smartpos.transaction.TransProcessListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.text.substringAfter

/**
 * Acts as the TransProcessListener for every SDK transaction it starts. entryModes is passed
 * unchanged to openEmvCard, and terminalTransactionType selects both the TLV type value and the
 * AUTH or REFUND handling of results.
 */
class CardReaderWork(
    val viewModel: CardTransactionViewModel,
    var entryModes: Int = 7,
    var terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH
) :
    TransProcessListener {

    /**
     * All three SDK handles are nullable and every use goes through a safe call, so a missing
     * service turns that step into a no-op instead of throwing.
     */
    private val device: Device? = WisePosSdk.getInstance().device
    private val cardReader: CardReader? = WisePosSdk.getInstance().cardReader
    private val transProcess: TransProcess? = WisePosSdk.getInstance().transProcess

    // 1: chip, 2: contactless, 4: magnetic stripe
    private var cardType = 0
    /**
     * Only the accepted-swipe branch of performMagneticRead assigns this, and doTransaction clears
     * it for each new session. The returnType 10 handling in both auth and refund reads it.
     */
    private var magCardResponse: MagCardResponse? = null

    /**
     * Every report is silently dropped while this is null. It can be invoked from background
     * threads, for example the raw thread in onApplicationSelected.
     */
    var cardResultState: ((CardReadResultState) -> Unit)? = null

    /**
     * Cancels any read and transaction still running before configuring a new one, so the SDK
     * never gets two overlapping sessions from this object.
     */
    fun doTransaction(
        totalAmount: BigDecimal,
        isSupportSeePhoneStartTransAgain: Boolean = false,
    ) {
        cancelTransaction()
        cardType = 0
        magCardResponse = null

        val interactionPoints = ByteArray(2)
        interactionPoints[0] = 1
        interactionPoints[1] = 3
        // A failure here is only printed, and the transaction still starts.
        try {
            transProcess?.setInteractionPoints(
                interactionPoints,
                interactionPoints.size
            )
        } catch (e: WisePosException) {
            e.printStackTrace()
        }
        viewModel.logMsg("start transaction...")

        val strBuilder = StringBuilder()
        strBuilder.append(
            buildTransInitDataTlvList(totalAmount)
        )
        viewModel.logMsg("Transaction parameters:")
        viewModel.logMsg(strBuilder.toString())

        // This second build is the string actually sent to the SDK. Its date and time come from a
        // fresh Calendar read.
        val transInitDataTlvList = buildTransInitDataTlvList(totalAmount)
        viewModel.logMsg("Transaction parameters:")
        viewModel.logMsg(transInitDataTlvList)

        viewModel.logMsg("support see phone start trans again: $isSupportSeePhoneStartTransAgain")
        // The SDK may wait 30 seconds, is not forced online and keeps PIN verification. The
        // see-phone restart flag comes from the caller.
        val transOption = TransOption.TransOptionBuilder()
            .setMaxWaitingMs(30000)
            .setForceOnline(false)
            .setSkipPinVerification(false)
            .setSupportSeePhoneStartTransAgain(isSupportSeePhoneStartTransAgain)
            .build()
        viewModel.logMsg("setMaxWaitingMs 30000")
        startTransaction(transOption, transInitDataTlvList)
    }


    /**
     * Each element is written as tag, length byte and value in hex digits. The type value is
     * padded to two decimal digits, for example 0 gives "9C0100".
     */
    private fun buildTransInitDataTlvList(totalAmount: BigDecimal): String {
        val cal = Calendar.getInstance()
        val sdfData = SimpleDateFormat("yyMMdd")
        val sdfTime = SimpleDateFormat("HHmmss")
        val transTypeTlv = String.format(
            "9C01%02d",
            terminalTransactionType.value
        )
        // The amount is converted to minor units and zero-padded to twelve digits. For example,
        // 12.34 becomes 1234.00, then 1234, then "9F0206000000001234". A value such as 12.345
        // becomes 1234.50, and toLong drops the fraction, giving 1234.
        val amountTlv = String.format(
            "9F0206%012d",
            totalAmount.multiply(BigDecimal(100)).setScale(2, RoundingMode.HALF_EVEN).toLong()
        )
        val date = sdfData.format(
            cal.time
        )
        val time = sdfTime.format(
            cal.time
        )
        val otherAmountTlv = String.format("9F0306%012d", 0)
        // With 12.34 on 5 March 2025 at 14:07:09 and a type value of 0, the result is
        // "9C01009F02060000000012349A032503059F21031407099F0306000000000000".
        return transTypeTlv + amountTlv + "9A03" + date + "9F2103" + time + otherAmountTlv
    }

    /**
     * Runs on a new thread so the caller returns at once. An SDK error is only logged, and no
     * CardReadResultState is reported for it.
     */
    private fun startTransaction(transRequest: TransOption, transDataTlvList: String) {
        Thread {
            try {
                transProcess?.startTransaction(
                    transRequest,
                    transDataTlvList,
                    this@CardReaderWork
                )
            } catch (e: WisePosException) {
                viewModel.logMsg("startTransaction error：$e")
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * The SDK calls this when it is ready for a card. The reader is opened on the IO dispatcher
     * with a 20000 timeout, and its results arrive in emvCardListener.
     */
    override fun onWaitCard() {
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            device?.beep(0, 250)
            cardReader?.openEmvCard(
                entryModes,
                20000,
                emvCardListener
            )
        }
    }

    /**
     * Both calls share one try block, so an exception from cancelOperation skips endTransaction.
     */
    private fun cancelTransaction() {
        try {
            cardReader?.cancelOperation()
            transProcess?.endTransaction()
        } catch (e: WisePosException) {
            e.printStackTrace()
        }
    }

    /**
     * When error is 0, handling is routed by transaction type. Any nonzero error other than the
     * ones handled below is reported as CardReadFailed.
     */
    override fun onTransReturn(returnType: Int, error: Int, interactionPoint: Int) {
        viewModel.logMsg(returnType.toString())
        viewModel.logMsg(interactionPoint.toString())

        viewModel.logMsg("error en " + CardReaderWork::class.java + ": " + error)
        if (error == 0) {
            when (terminalTransactionType) {
                TerminalTransactionType.AUTH -> {
                    handleAuthTransType(returnType, interactionPoint)
                }

                TerminalTransactionType.REFUND -> {
                    handleRefundTransType(returnType, interactionPoint)
                }
            }
        } else if (error == 134) {
            viewModel.logMsg("Contactless detected while perfoming mag in card reader work")
            val magCardResponse = MagCardResponse()
            val ret = cardReader?.readMagCardAfterRfFail(magCardResponse)
            viewModel.logMsg("ret: $ret")
            // A null return, which happens when there is no reader, counts as a failure just like
            // a nonzero status.
            if (ret == null || ret != 0) {
                cardResultState?.invoke(CardReadResultState.CardReadFailed)
                return
            }
            performMagneticRead(magCardResponse, true)
        } else if (error == WposErrorCode.ERR_SEL_APP_APDU_6283_APP_LOCK) {
            cardResultState?.invoke(CardReadResultState.CardBlocked)
        } else if (error == 14) {
            // no state change is reported for this code
        } else {
            cardResultState?.invoke(CardReadResultState.CardReadFailed)
        }
    }

    private fun handleAuthTransType(returnType: Int, interactionPoint: Int) {
        // A chip or contactless card is reported only at interaction point 1. A swiped card or an
        // unset cardType reports nothing here.
        if (returnType == 7) {
            if (interactionPoint == 1) {
                try {
                    when (cardType) {
                        1 -> {
                            cardResultState?.invoke(CardReadResultState.ChipInsertAction)
                        }

                        2 -> {
                            cardResultState?.invoke(CardReadResultState.RequestContactlessProcess)
                        }
                    }
                } catch (e: WisePosException) {
                    e.printStackTrace()
                }
            }
        }

        // This reports the swipe saved earlier by performMagneticRead. If no swipe was saved,
        // nothing is reported.
        if (returnType == 10) {
            val magCardResponse: MagCardResponse? = magCardResponse
            if (cardResultState != null && magCardResponse != null) {
                cardResultState?.invoke(CardReadResultState.MagneticStripeAction(magCardResponse))
            }
        }
    }

    private fun performMagneticRead(
        magCardResponse: MagCardResponse,
        isAfterRfFail: Boolean
    ) {
        try {
            // Any track 2 status other than 0 ends the SDK transaction and reports a failed read.
            if (magCardResponse.track2Status == 0) {
                val track2 = String(magCardResponse.track2Data)
                if (track2.isEmpty() || track2.substringAfter('=').length < 5) {
                    transProcess?.endTransaction()
                    cardResultState?.invoke(CardReadResultState.CardReadFailed)
                    return
                }
                // The index is counted after the first '=' in track 2. If there is no '=',
                // substringAfter returns the whole string. A track with fewer than five characters
                // there was reported as a failed read above.
                val serviceCode = track2.substringAfter('=')
                // After the separator come four expiry digits and then the service code, so index
                // 4 is the service code's first digit. For example, "2512201…" has '2' there and
                // asks for the chip instead.
                when (serviceCode[4]) {
                    '2', '6' -> {
                        cardResultState?.invoke(CardReadResultState.CardReadUseChip)
                        return
                    }

                    else -> {
                        // The response is stored so that a later returnType 10 callback can report
                        // it. After a contactless failure in AUTH it is reported at once; a direct
                        // swipe instead continues the SDK flow, which calls onTransReturn again.
                        this@CardReaderWork.magCardResponse = magCardResponse
                        if (isAfterRfFail && terminalTransactionType == TerminalTransactionType.AUTH) {
                            cardResultState?.invoke(CardReadResultState.MagneticStripeAction(magCardResponse))
                        } else if (isAfterRfFail && terminalTransactionType == TerminalTransactionType.REFUND) {
                            // nothing to do here for refunds
                        } else {
                            transProcess?.continueTransaction(null, this@CardReaderWork)
                        }
                    }
                }
            } else {
                transProcess?.endTransaction()
                cardResultState?.invoke(CardReadResultState.CardReadFailed)
            }
        } catch (e: WisePosException) {
            viewModel.logMsg(e.toString())
            e.printStackTrace()
        }
    }

    override fun onMultiAppSelection(
        candidateAppDataTlvList: List<String>,
        isFirstSelect: Boolean
    ) {
        viewModel.logMsg("onMultiAppSelection 2")

        viewModel.logMsg("onRequestAppSelect 2 candidateAppDataTlvList: $candidateAppDataTlvList isFirstSelect:$isFirstSelect")

        // The UI receives a copy of the candidates and answers through onApplicationSelected.
        cardResultState?.invoke(CardReadResultState.ShowSelectApplicationDialog(candidateAppDataTlvList.toList()))
    }

    fun onApplicationSelected(tlv: String, applicationIndex: Int) {
        Thread {
            //拿到要选的应用的类型索引后，通过continueTransaction方法将选中的索引传递给sdk流程内
            val valueIndex = ByteArray(1)
            // The index is narrowed to one byte, so values above 255 wrap, for example 256 becomes
            // 0.
            valueIndex[0] = applicationIndex.toByte()
            val selectedIndexTlv = TLV.fromData("DF818309", valueIndex)
            try {
                // The one-element TLV is hex-encoded before it goes back into the SDK flow. An SDK
                // error here is reported as a failed read.
                transProcess?.continueTransaction(
                    Convection.byte2HexStr(selectedIndexTlv?.rawData),
                    this@CardReaderWork
                )
            } catch (e: WisePosException) {
                e.printStackTrace()
                cardResultState?.invoke(CardReadResultState.CardReadFailed)
            }
        }.start()
    }


    /**
     * The PIN, re-present, NFC-completion and data callbacks below only log and report no state.
     */
    override fun onInputPin(code: Int) {
        viewModel.logMsg("on Input Pin")
    }

    override fun onPresentCardAgain() {
        viewModel.logMsg("on Present Card Again")
    }

    override fun onNfcCardReadingCompleted(status: Int) {
        viewModel.logMsg("on NfcCardReadingCompleted")
    }

    override fun onObtainData(type: Int, firstData: ByteArray?, secondData: ByteArray?) {
        viewModel.logMsg("on Obtain data")
    }


    /**
     * Receives the results of openEmvCard. These callbacks set cardType, which handleAuthTransType
     * reads later.
     */
    private val emvCardListener: EmvCardListener = object : EmvCardListener {
        override fun onError(code: Int) {
            // Code 14 is ignored silently here, as it is in onTransReturn.
            if (code != 14) {
                viewModel.logMsg("on Error $code")
                try {
                    when (code) {
                        13 -> {
                            cardResultState?.invoke(CardReadResultState.TimeOut)
                        }

                        7043 -> {
                            cardResultState?.invoke(CardReadResultState.LowBattery)
                        }

                        else -> {
                            cardResultState?.invoke(CardReadResultState.CardReadFailed)
                        }
                    }
                } catch (e: WisePosException) {
                    e.printStackTrace()
                }

            }
        }

        // A swipe read directly goes through the same track check as the fallback path, with
        // isAfterRfFail false.
        override fun onMagCardDetected(magCardResponse: MagCardResponse) {
            viewModel.logMsg("on Magnetic Stripe")
            cardType = 4
            performMagneticRead(magCardResponse, false)
        }

        override fun onIcDetected(atr: String) {
            try {
                viewModel.logMsg("IC card has been inside")
                cardType = 1
                when (terminalTransactionType) {
                    TerminalTransactionType.AUTH -> {
                        cardResultState?.invoke(CardReadResultState.ChipInsertAction)
                    }

                    TerminalTransactionType.REFUND -> {
                        cardResultState?.invoke(CardReadResultState.RefundReadAction)
                    }
                }
            } catch (e: WisePosException) {
                e.printStackTrace()
            }
        }

        // A contactless card is not reported yet. The SDK flow continues, and the result arrives
        // in onTransReturn.
        override fun onRfCardDetected(rfCardResponse: RfCardResponse) {
            try {
                viewModel.logMsg("on Contactless")
                cardType = 2
                transProcess?.continueTransaction(null, this@CardReaderWork)
            } catch (e: WisePosException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * For refunds, the swipe stored by performMagneticRead only continues the SDK flow. It is not
     * reported as MagneticStripeAction.
     */
    private fun handleRefundTransType(returnType: Int, interactionPoint: Int) {
        when (returnType) {
            7 -> {
                cardResultState?.invoke(CardReadResultState.RefundReadAction)
            }
            10 -> {
                if (magCardResponse != null) {
                    transProcess?.continueTransaction(null, this@CardReaderWork)
                }
            }
        }
    }
}
