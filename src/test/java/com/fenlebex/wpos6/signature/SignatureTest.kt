/*
 * Runs a chip sale whose card, configured through wpos.card and wpos.tlv, takes the screen from
 * the approved result to the signature pad. The tests then check three things: that the signed
 * sale reaches the caller with code 1000 and its image stored on the backend, when the continue
 * button is enabled, and how the screen recovers when the voucher cannot reach the backend. Each
 * test builds its own CallerRun and closes it at the end.
 */
package com.fenlebex.wpos6.signature

import android.view.View
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.transaction.CardTransactionActivity
import com.fenlebex.wpos6.transaction.ResultTransactionFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** A chip sale approved with a card that asks for the cardholder's signature (CVM list 1E03). */
@RunWith(RobolectricTestRunner::class)
class SignatureTest {
    /**
     * Closing the CallerRun clears these two properties, so each test starts and ends with the
     * same terminal settings.
     */
    private fun signatureCard() = CallerRun(mapOf("wpos.card" to "chip", "wpos.tlv" to "8E0A00000000000000001E03"))

    /** From the approved sale's result to the signature pad. */
    private fun CallerRun.signaturePad(): CardTransactionActivity {
        // The sale is 150.00, and pressing the result's action button is what moves the screen on
        // to SignatureFragment.
        val screen = open(CardTransactionArgs(BigDecimal("150.00")))
        until { screen.supportFragmentManager.findFragmentById(R.id.container) is ResultTransactionFragment }
        screen.findViewById<View>(R.id.btnAction).performClick()
        until { screen.supportFragmentManager.findFragmentById(R.id.container) is SignatureFragment }
        return screen
    }

    @Test
    fun aSignedSaleReachesTheCallerWithTheImageStored() = signatureCard().use { run ->
        val screen = run.signaturePad()
        run.sign(screen)
        screen.findViewById<View>(R.id.buttonContinueSignature).performClick()

        run.until { screen.isFinishing }
        // The caller gets 1000 for the signed sale, and the response extra carries the transaction
        // id used to fetch the image stored on the backend.
        assertEquals(1000, shadowOf(screen).resultCode)
        val response = shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
        val image = run.backend.signatureOf(response.transaction?.transactionId!!)!!
        // The stored image must start with the PNG signature bytes, which shows the pad's drawing
        // was saved as a PNG.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), image.copyOf(4))
    }

    @Test
    fun continueIsOffUntilThereIsAStroke() = signatureCard().use { run ->
        val screen = run.signaturePad()
        val button = screen.findViewById<View>(R.id.buttonContinueSignature)
        // Continue stays disabled until a stroke is drawn, and pressing tvRepeatSignature clears
        // the pad and disables it again.
        assertFalse(button.isEnabled)
        run.sign(screen)
        assertTrue(button.isEnabled)
        screen.findViewById<View>(R.id.tvRepeatSignature).performClick()
        assertFalse(button.isEnabled)
    }

    @Test
    fun aVoucherErrorLetsTheUserTryAgain() = signatureCard().use { run ->
        val screen = run.signaturePad()
        run.sign(screen)
        val button = screen.findViewById<View>(R.id.buttonContinueSignature)
        // The backend can't be reached.
        System.setProperty("fenlebex.api.url", "${run.backend.url}unreachable/")
        // A path under the backend's URL that it does not serve makes the upload fail, and the
        // button stays unclickable while the request is pending.
        button.performClick()
        assertFalse(button.isClickable)

        // After the connection-error toast the button is clickable again and the screen stays
        // open; once the URL is restored, the retry finishes with 1000.
        run.until { ShadowToast.getTextOfLatestToast() == "Error de conexión." }
        assertTrue(button.isClickable)
        assertFalse(screen.isFinishing)
        System.setProperty("fenlebex.api.url", run.backend.url)
        button.performClick()
        run.until { screen.isFinishing }
        assertEquals(1000, shadowOf(screen).resultCode)
    }
}
