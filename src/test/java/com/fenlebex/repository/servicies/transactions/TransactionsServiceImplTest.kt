/*
 * Runs the real TransactionsServiceImpl under Robolectric against a PaymentBackend started fresh
 * for each test. The fenlebex.api.url property points at the backend, and ApiKeyInterceptor gets a
 * key that the backend issued. post builds a swiped sale, encrypts its track 2 with encrypt, and
 * turns the listener's three callbacks into one value: a Transaction, an ErrorResponse or a
 * Throwable. Each test checks that value by its type and fields.
 */
package com.fenlebex.repository.servicies.transactions

import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import java.math.BigDecimal
import java.net.ConnectException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymentbackend.PaymentBackend
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class TransactionsServiceImplTest {
    private lateinit var backend: PaymentBackend

    @Before
    fun startBackend() {
        // Branch 2 is the only branch given as valeBranches, while post always sells at branch 1.
        backend = PaymentBackend(valeBranches = setOf(2L)).start()
        System.setProperty("fenlebex.api.url", backend.url)
        ApiKeyInterceptor.setApiKey(backend.issueApiKey())
    }

    @After
    fun stopBackend() {
        backend.stop()
        ApiKeyInterceptor.disableApiKey()
    }

    @Test
    fun approvesOrDeclinesASwipedSaleByTheAmountRule() {
        // The last four digits, 1111, are checked against the PAN that was posted.
        val approved = post("150.00", "4111111111111111") as Transaction
        assertEquals(listOf("NC", "00", "1111"), listOf(approved.transStatus, approved.responseCode, approved.lastFourDigits))
        // Only the amount differs from the approved sale, so the decline depends on the amount
        // alone.
        val declined = post("150.51", "4111111111111111") as Transaction
        assertEquals(listOf("D", "51"), listOf(declined.transStatus, declined.responseCode))
    }

    @Test
    fun refusesAValeCardAtABranchThatDoesNotTakeThem() {
        val error = post("80.00", "6060610000000001") as ErrorResponse
        assertEquals(400, error.statusCode)
        assertEquals(ErrorResponse.BAD_REQUEST_MESSAGE, error.message)
        assertEquals("ValeCardNotSupportedByMccStoreBranchException", error.exception)
    }

    @Test
    fun reportsABackendThatCannotBeReachedAsAFailure() {
        // With the backend stopped before the post, the connection fails and the listener's
        // onFailure reports it as a ConnectException.
        backend.stop()
        assertTrue(post("150.00", "4111111111111111") is ConnectException)
    }

    /**
     * Posts a swiped sale at store 1, branch 1; gives the transaction, the error or the failure.
     * Other tests make their sales with it.
     */
    fun post(amount: String, pan: String): Any {
        // The same KSN goes out as crypto and also keys the track 2 encryption.
        val ksn = "FFFF9876543210E00001"
        val sale = FinancialTransaction(
            transactionType = "Auth",
            card = Card(cvr = CVR.SIGNATURE, entryMode = EntryMode.MSR.value, track2 = encrypt(";$pan=2812101?", ksn)),
            crypto = ksn,
            total = Total(BigDecimal(amount), BigDecimal.ZERO, null),
            transactionControlNumber = "${System.nanoTime()}SN01"
        )
        val result = CompletableFuture<Any>()
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            null, 1, 1, "SN01", sale,
            object : TransactionsService.TransactionsPostServiceListener {
                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    result.complete(response.body()!!.data!!.transaction!!)
                }

                override fun onError(error: ErrorResponse) {
                    result.complete(error)
                }

                override fun onFailure(t: Throwable) {
                    result.complete(t)
                }
            }
        )
        // The callbacks complete the future from whichever thread the service uses. get waits up
        // to 20 s and throws TimeoutException if none fires.
        return result.get(20, TimeUnit.SECONDS)
    }

    /** As the terminal encrypts: 3DES-CBC under HMAC-SHA256(BDK, KSN), first 24 bytes. */
    private fun encrypt(text: String, ksn: String): String {
        val bdk = "0123456789ABCDEFFEDCBA9876543210".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The KSN is MACed as its characters' bytes, not hex-decoded, and the first 24 of the 32
        // MAC bytes form a three-key DESede key.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(bdk, "HmacSHA256")) }
        val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(mac.doFinal(ksn.toByteArray()).copyOf(24), "DESede"), IvParameterSpec(ByteArray(8)))
        // PKCS5 padding fills the track to a multiple of 8 bytes, and each ciphertext byte becomes
        // two uppercase hex digits.
        return cipher.doFinal(text.toByteArray()).joinToString("") { "%02X".format(it) }
    }
}
