/*
 * The payment backend's replacement (the real server can't be had): a small HTTP server on the
 * loopback address that answers the calls of com.fenlebex.repository's services. It looks cards
 * up in a BIN table, approves or declines sales by the rules below and stores them, and answers
 * status, reversals, cancellation credits, vouchers, signature uploads, coupon redemption and the
 * search for refundable sales, and registers terminals assigned to a store branch. It uses no Android class, so it also runs on its own (main).
 */
package paymentbackend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Paths, under stores/{storeId}/branches/{storeBranchId}/:
 * - POST transactions?terminalId=…: a FinancialTransaction, "Auth", "Reverse" or "Credit" (201);
 * - GET transactions/status/{controlNumber}; GET transactions/{transactionId}/voucher;
 * - POST transactions/{transactionId}/signature: multipart, the PNG in the part "signature" (201);
 * - POST transactions/refundable?page=&size=: a TransactionRefund; a page of sales;
 * - GET bines/{bin}: a swiped card's bank data; POST bines?terminalId=…: a BinCardRequest;
 * - POST tickets/{ticketId}/coupons: a RedeemPromoCodeRequest.
 * Terminals, outside any branch: GET devices/{serialNumber}, the branch it is assigned to;
 * POST devices/{serialNumber}/registration, registers it and issues its API key (201).
 * Replies are { "data": … }; refusals are { "status", "message", "exception" }.
 *
 * The terminal calls need no key (the terminal has none yet). Any other request passes with a known X-Api-Key header, or, without that header, with a login token
 * this server issued in Authorization (a "Bearer " prefix is allowed); anything else gets 403.
 *
 * @param valeBranches the store branches whose merchant accepts voucher (vale) cards.
 */
class PaymentBackend(
    port: Int = 0,
    private val valeBranches: Set<Long> = setting("backend.valeBranches", "")
        .split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()
    private val random = SecureRandom()
    private val tokenSecret = ByteArray(32).also { random.nextBytes(it) }
    private val apiKeys = HashSet<String>()
    private val transactions = ArrayList<Record>()
    private val redeemedCoupons = HashSet<String>()
    private val terminals = HashMap<String, Terminal>()
    private var lastTicketId = 0L

    /** The base URL the services take as their fenlebex.api.url setting. */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}/"

    fun start(): PaymentBackend {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The fields of every transaction it holds, oldest first. */
    fun transactions(): List<Map<String, Any?>> = synchronized(this) { transactions.map { it.fields() } }

    /** A new API key this server accepts. */
    @Synchronized
    fun issueApiKey(): String = UUID.randomUUID().toString().also { apiKeys.add(it) }

    /**
     * Assigns the terminal with that serial number to a store branch, as the merchant's back office
     * does; the terminal may then register once. msiMonths are the MSI plans the branch offers (3,
     * 6, 9, 12, 18); with none, the registration sends no MSI settings.
     */
    @Synchronized
    fun assignTerminal(serialNumber: String, storeId: Long, storeBranchId: Long, storeName: String, msiMonths: Set<Int> = emptySet()) {
        terminals[serialNumber] = Terminal(Branch(storeId, storeBranchId), storeName, msiMonths)
    }

    /** The signature image stored with the sale, or null while it is still pending. */
    @Synchronized
    fun signatureOf(transactionId: String): ByteArray? = transactions.lastOrNull { it.id == transactionId }?.signature

    /**
     * Records an approved sale of the card with that PAN, made at date, as the branch's sales
     * history holds it (the sales this server authorizes are dated when it authorizes them).
     */
    @Synchronized
    fun recordSale(storeId: Long, storeBranchId: Long, pan: String, amount: BigDecimal, date: LocalDateTime) {
        transactions.add(Record(
            id = UUID.randomUUID().toString(), type = "Auth", branch = Branch(storeId, storeBranchId),
            terminalId = null, controlNumber = UUID.randomUUID().toString(), status = "NC", responseCode = "00",
            authCode = authCode(), amount = amount, tip = null, cashBack = null, lastFour = pan.takeLast(4),
            bin = pan.take(6), ticketId = ++lastTicketId, paymentMethod = "CARD", pendingSignature = false, date = date
        ))
    }

    /** A login token for subject, signed with this server's secret: "subject.hmac". */
    fun issueToken(subject: String): String = "$subject.${sign(subject)}"

    private fun sign(subject: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(tokenSecret, "HmacSHA256"))
        return mac.doFinal(subject.toByteArray(StandardCharsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    @Synchronized
    private fun authorized(headers: Headers): Boolean {
        headers.getFirst("X-Api-Key")?.let { return it in apiKeys }
        val token = headers.getFirst("Authorization")?.removePrefix("Bearer ") ?: return false
        return token.contains('.') && sign(token.substringBeforeLast('.')) == token.substringAfterLast('.')
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            route(exchange)
        } catch (refusal: Refusal) {
            refusal.status to refusal.body()
        } catch (e: Exception) {
            500 to Refusal(500, e.toString(), e.javaClass.simpleName).body()
        }
        val bytes = gson.toJson(body).toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonElement> {
        terminal(exchange)?.let { return it }
        if (!authorized(exchange.requestHeaders)) {
            throw Refusal(403, "A known API key or a valid login token is required", "ForbiddenException")
        }
        val path = exchange.requestURI.rawPath.trim('/').split('/')
            .map { URLDecoder.decode(it, StandardCharsets.UTF_8) }
        val storeId = path.getOrNull(1)?.toLongOrNull()
        val branchId = path.getOrNull(3)?.toLongOrNull()
        if (path.getOrNull(0) != "stores" || path.getOrNull(2) != "branches" || storeId == null ||
            branchId == null
        ) {
            throw Refusal(404, "No such path", "NotFoundException")
        }
        val branch = Branch(storeId, branchId)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), StandardCharsets.UTF_8) to
                URLDecoder.decode(it.substringAfter('='), StandardCharsets.UTF_8)
        }
        val rest = path.drop(4)
        // "*" stands for any one path segment.
        fun on(method: String, vararg shape: String) = exchange.requestMethod == method &&
            rest.size == shape.size && shape.indices.all { shape[it] == "*" || shape[it] == rest[it] }
        fun json() = JsonParser.parseString(String(exchange.requestBody.readBytes(), StandardCharsets.UTF_8))
            .takeIf { it.isJsonObject }?.asJsonObject ?: throw badRequest("The body is not a JSON object")
        return when {
            on("POST", "transactions") -> 201 to data(financialTransaction(branch, query["terminalId"], json()))
            on("GET", "transactions", "status", "*") -> 200 to data(sale(branch, rest[2]).answered().toJson())
            on("POST", "transactions", "refundable") -> 200 to data(refundable(branch, query, json()))
            on("GET", "transactions", "*", "voucher") -> 200 to data(find(branch) { it.id == rest[1] }.toJson())
            on("POST", "transactions", "*", "signature") -> 201 to data(signature(branch, rest[1], exchange))
            on("GET", "bines", "*") -> 200 to data(bankData(branch, rest[1], plans = false))
            on("POST", "bines") -> 200 to data(bankData(branch, chipPan(json()), plans = true))
            on("POST", "tickets", "*", "coupons") -> 200 to data(coupons(branch, rest[1], json()))
            else -> throw Refusal(404, "No such path", "NotFoundException")
        }
    }

    /**
     * The terminal paths, or null for any other. A serial not assigned to a branch gets 404
     * TerminalNotFoundException, and one already registered 409 TerminalAlreadyRegisteredException.
     */
    @Synchronized
    private fun terminal(exchange: HttpExchange): Pair<Int, JsonElement>? {
        val path = exchange.requestURI.rawPath.trim('/').split('/')
        val method = exchange.requestMethod
        if (path[0] != "devices" || !(path.size == 2 && method == "GET" || path.size == 3 &&
                path[2] == "registration" && method == "POST")
        ) {
            return null
        }
        val serialNumber = URLDecoder.decode(path[1], StandardCharsets.UTF_8)
        val terminal = terminals[serialNumber]
            ?: throw Refusal(404, "Terminal $serialNumber is not assigned to a store", "TerminalNotFoundException")
        if (terminal.apiKey != null) {
            throw Refusal(409, "Terminal $serialNumber is already registered", "TerminalAlreadyRegisteredException")
        }
        if (method == "POST") terminal.apiKey = issueApiKey()
        return (if (method == "POST") 201 else 200) to data(gson.toJsonTree(mapOf(
            "serialNumber" to serialNumber, "storeId" to terminal.branch.storeId,
            "storeBranchId" to terminal.branch.id, "storeName" to terminal.storeName, "apiKey" to terminal.apiKey,
            "msiConfig" to terminal.msiMonths.takeIf { it.isNotEmpty() }?.let { months ->
                listOf(3, 6, 9, 12, 18).associate { "is${it}MonthsEnable" to (it in months) }
            }
        )))
    }

    /** "Auth" authorizes a sale, "Reverse" undoes one, "Credit" cancels one. */
    private fun financialTransaction(branch: Branch, terminalId: String?, body: JsonObject): JsonElement =
        when (body.text("transactionType")) {
            "Auth" -> authorize(branch, terminalId, body)
            "Reverse" -> synchronized(this) {
                val original = sale(branch, body.text("transactionControlNumber"))
                if (original.status in APPROVED) original.status = "R"
                original.toJson()
            }
            "Credit" -> cancel(branch, terminalId, body)
            else -> throw badRequest("transactionType must be Auth, Reverse or Credit")
        }

    /**
     * Rules, in order: a vale card at a branch that does not accept them is refused (400
     * ValeCardNotSupportedByMccStoreBranchException); an instalment plan the card does not offer
     * is declined "57"; then by the cents of total.amount: .05 declined "05", .51 declined "51",
     * .91 status "R" with "91" (issuer unavailable); any other amount is approved "00" with status
     * "NC", and .98 is approved but answered, like its status queries, only after
     * backend.slowReplyMs (default 35000 ms), as a host that times out. A control number already authorized gets that same transaction back.
     */
    private fun authorize(branch: Branch, terminalId: String?, body: JsonObject): JsonElement {
        val controlNumber = body.text("transactionControlNumber")
            ?: throw badRequest("transactionControlNumber is missing")
        val total = body.obj("total")
        val amount = total?.number("amount")?.takeIf { it.signum() > 0 }
            ?: throw badRequest("total.amount must be above zero")
        val pan = cardPan(body.obj("card"), body.text("crypto"))
        val bin = CardData.binOf(pan)
        if (bin?.vale == true && branch.id !in valeBranches) throw valeRefusal()
        val months = body.get("transactionPromotion")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        val cents = amount.remainder(BigDecimal.ONE).movePointRight(2).toInt()
        val (status, code) = when {
            months > 0 && (bin?.productType != "C" || months !in bin.msiMonths) -> "D" to "57"
            cents == 5 -> "D" to "05"
            cents == 51 -> "D" to "51"
            cents == 91 -> "R" to "91"
            else -> "NC" to "00"
        }
        val record = synchronized(this) {
            runCatching { sale(branch, controlNumber) }.getOrNull() ?: Record(
                id = UUID.randomUUID().toString(), type = "Auth", branch = branch,
                terminalId = terminalId ?: body.text("terminalId"), controlNumber = controlNumber,
                status = status, responseCode = code, authCode = if (status == "NC") authCode() else null,
                amount = amount, tip = total.number("tip"), cashBack = total.number("cashBack"),
                lastFour = pan.takeLast(4), bin = pan.take(6), ticketId = ++lastTicketId,
                paymentMethod = when (bin?.productType) {
                    "C" -> "CREDIT"
                    "D" -> "DEBIT"
                    else -> "CARD"
                },
                pendingSignature = status == "NC" && body.get("pendingSignature")?.asBoolean == true,
                months = months
            ).also { transactions.add(it) }
        }
        if (cents == 98) record.answerAt = System.currentTimeMillis() + setting("backend.slowReplyMs", "35000").toLong()
        return record.answered().toJson()
    }

    /** Cancels an approved sale once; the credit is approved "00" with status "A". */
    @Synchronized
    private fun cancel(branch: Branch, terminalId: String?, body: JsonObject): JsonElement {
        val original = find(branch) { it.id == body.text("originTransactionId") && it.type == "Auth" }
        if (original.status !in APPROVED) {
            throw badRequest("Only an approved sale can be cancelled", "TransactionNotCancellableException")
        }
        if (original.cancelled) {
            throw badRequest("The sale is already cancelled", "TransactionAlreadyCancelledException")
        }
        original.cancelled = true
        return Record(
            id = UUID.randomUUID().toString(), type = "Credit", branch = branch,
            terminalId = terminalId ?: body.text("terminalId"), controlNumber = null, status = "A",
            responseCode = "00", authCode = authCode(),
            amount = original.amount, tip = original.tip, cashBack = original.cashBack,
            lastFour = original.lastFour, bin = original.bin, ticketId = ++lastTicketId,
            paymentMethod = original.paymentMethod, pendingSignature = false
        ).also { transactions.add(it) }.toJson()
    }

    /** Approved sales not cancelled, newest first, by last four digits and dates (either order). */
    @Synchronized
    private fun refundable(branch: Branch, query: Map<String, String>, body: JsonObject): JsonElement {
        val dates = listOfNotNull(body.text("from"), body.text("to")).map {
            runCatching { LocalDate.parse(it.take(10)) }.getOrNull() ?: throw badRequest("Dates are yyyy-MM-dd")
        }
        val statuses = body.getAsJsonArray("transactionTypes")?.map { it.asString } ?: listOf("NC", "C")
        val branchId = body.get("storeBranchId")?.takeIf { it.isJsonPrimitive }?.asLong ?: branch.id
        val matches = transactions.filter {
            it.branch.storeId == branch.storeId && it.branch.id == branchId && it.type == "Auth" &&
                it.lastFour == body.text("last4Digits") && it.status in statuses && !it.cancelled &&
                (dates.isEmpty() || it.date.toLocalDate() in dates.min()..dates.max())
        }.sortedByDescending { it.date }
        val page = query["page"]?.toIntOrNull() ?: 0
        val size = query["size"]?.toIntOrNull() ?: 10
        return gson.toJsonTree(mapOf(
            "content" to matches.drop(page * size).take(size).map { it.fields() },
            "page" to page, "size" to size, "totalElements" to matches.size
        ))
    }

    @Synchronized
    private fun signature(branch: Branch, transactionId: String, exchange: HttpExchange): JsonElement {
        val record = find(branch) { it.id == transactionId }
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.ifEmpty { null } ?: throw badRequest("The body is not multipart")
        val image = multipartPart(exchange.requestBody.readBytes(), boundary, "signature")
            ?.takeIf { it.isNotEmpty() } ?: throw badRequest("The part \"signature\" is missing")
        record.signature = image
        record.pendingSignature = false
        return gson.toJsonTree("Signature of $transactionId stored (${image.size} bytes)")
    }

    /** With plans, each instalment plan is listed with whether the card offers it (chip form). */
    private fun bankData(branch: Branch, binDigits: String, plans: Boolean): JsonElement {
        val digits = binDigits.filter { it.isDigit() }
        val bin = CardData.binOf(digits) ?: throw Refusal(404, "Unknown BIN", "BinNotFoundException")
        val promotions: List<Any> = if (plans) {
            MSI_MONTHS.map { mapOf("code" to it, "activated" to (it in bin.msiMonths)) }
        } else {
            bin.msiMonths.map { "PROMOTION_${it}MSI" }
        }
        return gson.toJsonTree(mapOf(
            "bin" to digits.take(6), "issuingBank" to bin.issuer, "productType" to bin.productType,
            "promotions" to promotions, "isVale" to bin.vale,
            "merchantSupportValeCard" to (bin.vale && branch.id in valeBranches)
        ))
    }

    /**
     * Each code redeems once, against an approved sale that is not cancelled (and its ticket,
     * unless ticketId is 0); a code already redeemed gives 409 CouponAlreadyRedeemedException.
     */
    @Synchronized
    private fun coupons(branch: Branch, ticketId: String, body: JsonObject): JsonElement {
        val sale = find(branch) { it.id == body.text("transactionId") && it.type == "Auth" }
        val otherTicket = ticketId != "0" && ticketId != sale.ticketId.toString()
        if (sale.status !in APPROVED || sale.cancelled || otherTicket) {
            throw badRequest("Coupons need an approved sale and its ticket", "CouponNotRedeemableException")
        }
        val codes = body.getAsJsonArray("coupons")
            ?.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject?.text("code")?.trim() }.orEmpty()
        if (codes.isEmpty() || codes.any { it.isEmpty() }) throw badRequest("No coupon codes")
        codes.firstOrNull { it in redeemedCoupons || codes.count { c -> c == it } > 1 }?.let {
            throw Refusal(409, "Coupon $it is already redeemed", "CouponAlreadyRedeemedException")
        }
        redeemedCoupons.addAll(codes)
        return gson.toJsonTree(codes.map {
            mapOf("code" to it, "transactionId" to sale.id, "ticketId" to sale.ticketId,
                "amount" to body.number("amount"))
        })
    }

    private fun chipPan(body: JsonObject): String =
        cardPan(body.obj("card"), body.text("ksn"))

    /** The PAN from the encrypted EMV TLV, or else from the encrypted track 2. */
    private fun cardPan(card: JsonObject?, ksn: String?): String {
        val tlv = card?.obj("emvTags")?.text("tags")
        val track2 = card?.text("track2")
        val pan = when {
            ksn == null -> null
            tlv != null -> CardData.decrypt(tlv, ksn)?.let { CardData.panFromTlv(it) }
            track2 != null -> CardData.decrypt(track2, ksn)?.let { CardData.panFromTrack2(it) }
            else -> null
        }
        return pan ?: throw badRequest("The card data does not decrypt to a PAN", "CardDataException")
    }

    /** Waits until the host may answer about this record. */
    private fun Record.answered(): Record = apply { Thread.sleep(maxOf(0L, answerAt - System.currentTimeMillis())) }

    /** The sale ("Auth") with that control number. */
    private fun sale(branch: Branch, controlNumber: String?): Record =
        find(branch) { it.controlNumber == controlNumber && it.type == "Auth" }

    @Synchronized
    private fun find(branch: Branch, match: (Record) -> Boolean): Record =
        transactions.lastOrNull { it.branch == branch && match(it) }
            ?: throw Refusal(404, "No such transaction", "TransactionNotFoundException")

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    /** The reply { "transaction": … }. */
    private fun Record.toJson(): JsonElement = gson.toJsonTree(mapOf("transaction" to fields()))

    private fun Record.fields() = mapOf(
        "transactionId" to id, "transactionType" to type, "transStatus" to status,
        "responseCode" to responseCode, "authCode" to authCode,
        "ticket" to mapOf(
            "ticketId" to ticketId, "paymentMethod" to paymentMethod, "authResponseCode" to responseCode
        ),
        "pendingSignature" to pendingSignature, "amount" to amount, "tip" to tip, "cashBack" to cashBack,
        "transDate" to date.toString(), "terminalId" to terminalId, "controlNumber" to controlNumber,
        "lastFourDigits" to lastFour, "cardBin" to bin, "cancelled" to cancelled, "months" to months
    )

    private data class Branch(val storeId: Long, val id: Long)

    private class Terminal(val branch: Branch, val storeName: String, val msiMonths: Set<Int>, var apiKey: String? = null)

    private class Record(
        val id: String,
        val type: String,
        val branch: Branch,
        val terminalId: String?,
        val controlNumber: String?,
        var status: String,
        val responseCode: String,
        val authCode: String?,
        val amount: BigDecimal?,
        val tip: BigDecimal?,
        val cashBack: BigDecimal?,
        val lastFour: String,
        val bin: String,
        val ticketId: Long,
        val paymentMethod: String,
        var pendingSignature: Boolean,
        val months: Int = 0,
        var cancelled: Boolean = false,
        var signature: ByteArray? = null,
        @Volatile var answerAt: Long = 0L,
        val date: LocalDateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
    )

    private class Refusal(val status: Int, override val message: String, val exception: String) :
        Exception(message) {
        fun body(): JsonElement =
            Gson().toJsonTree(mapOf("status" to status, "message" to message, "exception" to exception))
    }

    private fun badRequest(message: String, exception: String = "BadRequestException") =
        Refusal(400, message, exception)

    private fun authCode() = "%06d".format(random.nextInt(1_000_000))

    private fun valeRefusal() = Refusal(
        400, "This store branch does not accept voucher cards", "ValeCardNotSupportedByMccStoreBranchException"
    )

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.obj(name: String): JsonObject? =
        get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.number(name: String): BigDecimal? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asBigDecimal

    private companion object {
        val APPROVED = setOf("A", "NC", "C")
        val MSI_MONTHS = listOf(3, 6, 9, 12, 18, 24)
    }
}

private fun setting(name: String, default: String): String = System.getProperty(name) ?: default

/** The content of the multipart part with that name, or null. */
private fun multipartPart(body: ByteArray, boundary: String, name: String): ByteArray? {
    val delimiter = "\r\n--$boundary".toByteArray(StandardCharsets.ISO_8859_1)
    val headerEnd = "\r\n\r\n".toByteArray(StandardCharsets.ISO_8859_1)
    // The first delimiter has no line break before it.
    var start = indexOf(body, delimiter.copyOfRange(2, delimiter.size), 0)
    while (start >= 0) {
        val end = indexOf(body, delimiter, start + 1)
        val headersEnd = indexOf(body, headerEnd, start)
        if (end < 0 || headersEnd < 0 || headersEnd > end) return null
        val headers = String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1)
        if (Regex("""name="${Regex.escape(name)}"""").containsMatchIn(headers)) {
            return body.copyOfRange(headersEnd + headerEnd.size, end)
        }
        start = end + 2
    }
    return null
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int =
    (from..data.size - pattern.size).firstOrNull { at ->
        pattern.indices.all { data[at + it] == pattern[it] }
    } ?: -1

/**
 * Starts the replacement on its own, at the port of the setting backend.port (default 8099),
 * and prints its URL with an API key and a login token it accepts.
 */
fun main() {
    val backend = PaymentBackend(setting("backend.port", "8099").toInt()).start()
    println("Payment backend replacement at ${backend.url}")
    println("API key: ${backend.issueApiKey()}")
    println("Login token: ${backend.issueToken("terminal")}")
    // The terminal stand-in's serial number, ready to register at store 1, branch 1.
    val serialNumber = setting("wpos.serial", "SN0000000001")
    backend.assignTerminal(serialNumber, 1, 1, "Tienda 1", setOf(3, 6))
    println("Terminal $serialNumber assigned to store 1, branch 1")
}
