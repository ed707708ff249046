/*
 * Runs contactless sales through CallerRun, most of them through one helper. That helper opens the
 * screen, lets the test act mid-sale, waits for ResultTransactionFragment, presses btnAction and
 * expects result code 1000 with transStatus NC. The two vale tests add a PaymentBackend with
 * valeBranches set and answer the purchase dialog shown during the sale.
 */
package com.fenlebex.wpos6.transaction

import android.content.Context
import android.view.View
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import paymentbackend.PaymentBackend
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ContactlessSaleTest {
    /**
     * beforeResult runs right after open and before the wait, so a test can answer dialogs raised
     * mid-sale; check runs last on the caller's TransactionResponse.
     */
    private fun CallerRun.approvedSaleReachesTheCaller(
        amount: String = "150.00",
        check: (TransactionResponse) -> Unit = {},
        beforeResult: () -> Unit = {}
    ) {
        val screen = open(CardTransactionArgs(BigDecimal(amount)))
        beforeResult()
        // Waits only for the fragment type; btnAction is then looked up on the activity.
        until { screen.supportFragmentManager.findFragmentById(R.id.container) is ResultTransactionFragment }
        screen.findViewById<View>(R.id.btnAction).performClick()

        assertEquals(1000, shadowOf(screen).resultCode)
        val response = shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
        assertEquals("NC", response.transaction?.transStatus)
        check(response)
    }

    @Test
    fun anApprovedTapReachesTheCaller() = CallerRun(mapOf("wpos.card" to "contactless")).use { run ->
        run.approvedSaleReachesTheCaller()
    }

    /** A 15-digit PAN goes into tag 5A one nibble short, which the kernel pads with F. */
    @Test
    fun anAmexTapIsApprovedWithItsLastFourAndBin() = CallerRun(
        mapOf("wpos.card" to "contactless", "wpos.pan" to "378282246310005")
    ).use { run ->
        run.approvedSaleReachesTheCaller("230.15", check = {
            assertEquals(listOf("0005", "378282"), listOf(it.transaction?.lastFourDigits, it.transaction?.cardBin))
        })
    }

    /** Over the card's limit (400.00) the tap asks for the online PIN, keyed in on the pinpad. */
    @Test
    fun aTapOverTheCvmLimitIsApprovedWithItsPin() = CallerRun(mapOf("wpos.card" to "contactless")).use { run ->
        run.approvedSaleReachesTheCaller("450.00")
    }

    @Test
    fun aValeCardIsChargedOnceAcceptedInItsDialog() = CallerRun(
        mapOf("wpos.card" to "contactless", "wpos.pan" to "6060610000000018"),
        PaymentBackend(valeBranches = setOf(1L))
    ).use { run ->
        run.approvedSaleReachesTheCaller {
            // This block is the helper's trailing lambda, so it fills the last parameter,
            // beforeResult, and runs before the wait for the result screen rather than as check.
            run.until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnConfirmPurchase) != null }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmPurchase).performClick()
        }
    }

    @Test
    fun cancellingAValeCardInItsDialogLeavesTheSaleToAnotherPaymentMethod() = CallerRun(
        mapOf("wpos.card" to "contactless", "wpos.pan" to "6060610000000018"),
        PaymentBackend(valeBranches = setOf(1L))
    ).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))
        // Polled for because the test cannot tell when the dialog will be shown.
        run.until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCancel) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()

        run.until { screen.isFinishing }
        // The entered amount is expected in the amount_data preferences under amount, as the same
        // 150.00 text passed to CardTransactionArgs.
        val saved = screen.getSharedPreferences("amount_data", Context.MODE_PRIVATE)
        assertEquals("150.00", saved.getString("amount", null))
    }
}
