/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the EMV kernel. It runs
 * one transaction at a time for the card of the run's settings (see cardreader/PresentedCard) and
 * keeps the transaction's data as TLVs: startTransaction's data (9C, 9F02, 9A, 9F21, 9F03), the
 * terminal parameters of the loaded EMV configuration, the selected application's configuration,
 * the card's records, what setTlv and continueTransaction pass in, and what the kernel works out
 * (9F34, 95, 9B, 9F26, 9F27, 9F36, 9F37, 9F10, and DF8129 for a tap). Every callback comes on the
 * kernel's one worker thread, never the main thread, to the listener of the latest
 * startTransaction or continueTransaction; calls made from inside a callback, from the main thread
 * or from any other thread are queued to that thread in order. endTransaction drops whatever is
 * still queued.
 *
 * Each continueTransaction moves the transaction one step:
 *   chip         onIcDetected; select (onMultiAppSelection first when the card has several loaded
 *                applications, unless refunding) → 7@1; read records → 7@3; cardholder
 *                verification → onInputPin, or straight on; → 3 (go online); online result → 8/9
 *   contactless  onRfCardDetected; select → 7@1; read records → 7@3; → onNfcCardReadingCompleted;
 *                cardholder verification (none under the application's CVM limit DF8126) →
 *                onInputPin or straight on; → 3; online result → 8/9
 *   stripe       onMagCardDetected; → 10
 * The online result is approved (8) when it carries 8A "00" (3030), else declined (9), also when
 * it says the host did not answer (DF8187 01). The first rule of the card's CVM list 8E decides
 * the verification: online PIN (onInputPin 16), offline PIN (onInputPin 1, checked by the card
 * through the pinpad), signature or none. A card with none of its applications in the loaded
 * configuration ends with onTransReturn(4, 1, 0). An endTransaction while the kernel waits for a
 * PIN ends it with onTransReturn(4, 14, 0).
 *   wpos.pin   the PINs the cardholder keys in, one entry per PIN prompt, comma-separated (the last
 *              is repeated); default 1234
 *   wpos.tapError  the error a tap's read records ends with, onTransReturn(4, error, 3), e.g. 134:
 *              the card went through the stripe reader as it was tapped (readMagCardAfterRfFail
 *              then gives its stripe); default none
 */
package com.wisepos.smartpos.transaction

import com.wisepos.smartpos.cardreader.EmvCardListener
import com.wisepos.smartpos.cardreader.MagCardResponse
import com.wisepos.smartpos.cardreader.PresentedCard
import com.wisepos.smartpos.cardreader.RfCardResponse

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TransProcess internal constructor() {
    private enum class Step { IDLE, WAIT_CARD, INSERTED, TAPPED, SELECTED, RECORDS_READ, TAP_DONE, PIN, ONLINE, SWIPED }

    private val worker = Executors.newSingleThreadExecutor { Thread(it, "emv-kernel").apply { isDaemon = true } }
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "emv-reader").apply { isDaemon = true } }
    /** Each start and end opens a new session; queued work of an older one is dropped. */
    private val session = AtomicInteger()
    private val data = ConcurrentHashMap<String, String>()
    @Volatile
    private var listener: TransProcessListener? = null
    @Volatile
    private var step = Step.IDLE
    private var card: PresentedCard? = null
    /** The first CVM rule of the card (method and condition bytes), when it asks for one. */
    private var cvmRule = ""
    private var onlinePin = false
    private var pinEntries = listOf<String>()
    private var pinEntry = 0
    private var pinTries = 0
    private var pinVerified = false
    private var atc = 0
    private val random = SecureRandom()

    /** The loaded EMV configuration, each entry a TLV hex string. */
    var aidList: List<String> = emptyList()
        private set
    var capkList: List<String> = emptyList()
        private set
    var terminalParameters: List<String> = emptyList()
        private set

    /** The last PIN keyed in for online verification, which the pinpad puts in the PIN block. */
    @Volatile
    internal var enteredPin = ""

    /**
     * Holds the EMV configuration: the applications (9F06 AID, and their parameters), the CA public
     * keys and the terminal parameters put into every transaction's data. The stand-in performs no
     * offline data authentication, so it only keeps the keys.
     */
    fun loadEmvConfig(aids: List<String>, capks: List<String>, parameters: List<String>) {
        aidList = aids.toList()
        capkList = capks.toList()
        terminalParameters = parameters.toList()
    }

    /** The kernel pauses at both points the library sets, 1 and 3. */
    fun setInteractionPoints(points: ByteArray, count: Int) {
    }

    fun startTransaction(option: TransOption, transDataTlv: String, listener: TransProcessListener) {
        post(session.incrementAndGet()) {
            data.clear()
            terminalParameters.forEach { data.putAll(parseTlv(it)) }
            data.putAll(parseTlv(transDataTlv))
            pinEntries = System.getProperty("wpos.pin", "1234").split(',').map(String::trim)
            pinEntry = 0
            this.listener = listener
            step = Step.WAIT_CARD
            listener.onWaitCard()
        }
    }

    fun continueTransaction(data: String?, listener: TransProcessListener) {
        post(session.get()) {
            this.listener = listener
            this.data.putAll(parseTlv(data))
            advance(listener)
        }
    }

    fun endTransaction() {
        val pinPending = step == Step.PIN
        step = Step.IDLE
        val newSession = session.incrementAndGet()
        val lastListener = listener
        if (pinPending && lastListener != null) post(newSession) { lastListener.onTransReturn(4, CANCELLED, 0) }
    }

    /** The present TLVs of the tags listed, concatenated; "" when none is present. */
    fun getTlv(tags: String): String =
        splitTags(tags).joinToString("") { tag -> data[tag]?.let { tlv(tag, it) } ?: "" }

    fun setTlv(tlvHex: String) {
        data.putAll(parseTlv(tlvHex))
    }

    /**
     * The reader opened: the presented card of one of the types asked for, or, with no card, a
     * timeout once timeoutMs pass, unless the transaction ends or starts again first.
     */
    internal fun presentCard(types: Int, timeoutMs: Int, reader: EmvCardListener) {
        val sessionId = session.get()
        post(sessionId) {
            if (step != Step.WAIT_CARD) return@post
            val presented = PresentedCard.presented()?.takeIf { it.type and types != 0 }
            card = presented
            pinTries = presented?.records?.get("9F17")?.toInt(16) ?: 0
            pinVerified = false
            when (presented?.type) {
                null -> timer.schedule({
                    post(sessionId) {
                        step = Step.IDLE
                        reader.onError(TIMEOUT)
                    }
                }, timeoutMs.toLong(), TimeUnit.MILLISECONDS)
                PresentedCard.CHIP -> {
                    step = Step.INSERTED
                    reader.onIcDetected(ATR)
                }
                PresentedCard.CONTACTLESS -> {
                    step = Step.TAPPED
                    reader.onRfCardDetected(RfCardResponse())
                }
                else -> {
                    step = Step.SWIPED
                    reader.onMagCardDetected(MagCardResponse().also(presented::fill))
                }
            }
        }
    }

    /** The next PIN keyed in: the entries of wpos.pin in turn, the last one repeated. */
    @Synchronized
    internal fun nextPinEntry(): String = pinEntries.getOrElse(pinEntry++) { pinEntries.lastOrNull() ?: "" }

    /**
     * The card checks an offline PIN: 9000 when right (its tries are reset), else one try less and
     * 63Cx with x tries left, 63C0 once none are left.
     */
    @Synchronized
    internal fun verifyOfflinePin(pin: String): Int {
        val presented = card ?: return 0x6985
        if (pinTries == 0) return 0x63C0
        if (pin == presented.pin) {
            pinVerified = true
            pinTries = presented.records["9F17"]?.toInt(16) ?: 3
            return 0x9000
        }
        pinTries--
        return 0x63C0 or pinTries
    }

    private fun post(sessionId: Int, work: () -> Unit) {
        worker.execute { if (sessionId == session.get()) work() }
    }

    private fun advance(listener: TransProcessListener) {
        when (step) {
            Step.INSERTED, Step.TAPPED -> selectApplication(listener)
            Step.SELECTED -> {
                val tapError = System.getProperty("wpos.tapError")?.toInt()
                if (card?.type == PresentedCard.CONTACTLESS && tapError != null) {
                    step = Step.IDLE
                    return listener.onTransReturn(4, tapError, 3)
                }
                card?.records?.let(data::putAll)
                step = Step.RECORDS_READ
                listener.onTransReturn(7, 0, 3)
            }
            Step.RECORDS_READ -> if (card?.type == PresentedCard.CONTACTLESS) {
                step = Step.TAP_DONE
                listener.onNfcCardReadingCompleted(0)
            } else {
                verifyCardholder(listener)
            }
            Step.TAP_DONE -> verifyCardholder(listener)
            Step.PIN -> {
                // CVM results: the rule, then 00 unknown (online PIN), 02 passed or 01 failed.
                data["9F34"] = cvmRule + if (onlinePin) "00" else if (pinVerified) "02" else "01"
                generateAc(listener, if (onlinePin) 0x20 else 0x00)
            }
            Step.ONLINE -> {
                val approved = data["8A"] == "3030"
                data["9F27"] = if (approved) "40" else "00"
                step = Step.IDLE
                listener.onTransReturn(if (approved) 8 else 9, 0, 0)
            }
            Step.SWIPED -> {
                step = Step.IDLE
                listener.onTransReturn(10, 0, 0)
            }
            else -> Unit
        }
    }

    /**
     * The card's applications that the configuration holds. A chip card with several asks the
     * cardholder first; the choice comes back as DF818309 (its index). A tap or a refund takes the
     * first.
     */
    private fun selectApplication(listener: TransProcessListener) {
        val presented = card ?: return
        val apps = presented.aids.mapNotNull { aid -> aidList.map(::parseTlv).firstOrNull { it["9F06"] == aid } }
        val chosen = data["DF818309"]?.toInt(16)
        val app = when {
            apps.isEmpty() -> {
                step = Step.IDLE
                listener.onTransReturn(4, NO_APPLICATION, 0)
                return
            }
            chosen != null -> apps.getOrElse(chosen) { apps[0] }
            step == Step.INSERTED && apps.size > 1 && data["9C"] != REFUND -> {
                listener.onMultiAppSelection(apps.map { tlv("61", tlv("4F", it["9F06"]!!) + (it["50"]?.let { label -> tlv("50", label) } ?: "")) }, true)
                return
            }
            else -> apps[0]
        }
        data.putAll(app)
        data["4F"] = app["9F06"]!!
        data["84"] = app["9F06"]!!
        step = Step.SELECTED
        listener.onTransReturn(7, 0, 1)
    }

    private fun verifyCardholder(listener: TransProcessListener) {
        val underLimit = card?.type == PresentedCard.CONTACTLESS &&
                (data["9F02"]?.toLongOrNull() ?: 0) < (data["DF8126"]?.toLongOrNull() ?: 0)
        // 8E holds the amounts X and Y (4 bytes each), then the rules, 2 bytes each.
        cvmRule = data["8E"]?.takeIf { !underLimit && it.length >= 20 }?.substring(16, 20) ?: ""
        when (cvmRule.takeIf(String::isNotEmpty)?.substring(0, 2)?.toInt(16)?.and(0x3F)) {
            0x02 -> {
                onlinePin = true
                step = Step.PIN
                listener.onInputPin(16)
            }
            0x01, 0x03, 0x04, 0x05 -> {
                onlinePin = false
                step = Step.PIN
                listener.onInputPin(1)
            }
            0x1E -> {
                data["9F34"] = cvmRule + "00"
                generateAc(listener, 0x10)
            }
            0x1F -> {
                data["9F34"] = cvmRule + "02"
                generateAc(listener, 0x00)
            }
            else -> {
                data["9F34"] = "3F0000"
                generateAc(listener, 0x00)
            }
        }
    }

    /** First GENERATE AC: the card asks to go online (ARQC). cvm is the tap's outcome CVM. */
    private fun generateAc(listener: TransProcessListener, cvm: Int) {
        data["9F36"] = "%04X".format(++atc)
        data["9F37"] = hex(ByteArray(4).also(random::nextBytes))
        data["95"] = if (data["9F34"]?.endsWith("01") == true) "0000800000" else "0000000000"
        data["9B"] = "E800"
        data["9F27"] = "80"
        data["9F10"] = "06010A03A00000"
        val signed = listOf("9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36")
            .joinToString("") { data[it] ?: "" }
        data["9F26"] = hex(MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).copyOf(8))
        if (card?.type == PresentedCard.CONTACTLESS) data["DF8129"] = "30F0F0%02X00F0FF00".format(cvm)
        step = Step.ONLINE
        listener.onTransReturn(3, 0, 0)
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }

    private companion object {
        const val TIMEOUT = 13
        const val CANCELLED = 14
        const val NO_APPLICATION = 1
        const val REFUND = "20"
        const val ATR = "3B6800000073C84013009000"
    }
}
