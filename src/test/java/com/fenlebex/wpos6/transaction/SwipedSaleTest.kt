/*
 * Covers sales that end on the magnetic stripe: a plain swipe, a tap that falls back to the
 * stripe, a vale card and unreadable tracks. chargeWithCvv types 123 into the CVV dialog, confirms
 * and returns the result fragment. assertApproved checks that fragment's arguments, so approval is
 * judged before the caller is reached. Only the first test goes on through btnAction and the
 * signature screen to the activity result.
 */
package com.fenlebex.wpos6.transaction

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.model.TransactionResult
import com.fenlebex.wpos6.transaction.dialogs.AcceptDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class SwipedSaleTest {
    /** Types the CVV in its dialog and confirms, then waits for the result screen. */
    private fun CallerRun.chargeWithCvv(screen: CardTransactionActivity): ResultTransactionFragment {
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.edtCvv) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtCvv).setText("123")
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        // Returns for any outcome, since it waits only for the result fragment; the vale test
        // relies on this.
        until { screen.supportFragmentManager.findFragmentById(R.id.container) is ResultTransactionFragment }
        return screen.supportFragmentManager.findFragmentById(R.id.container) as ResultTransactionFragment
    }

    private fun assertApproved(result: ResultTransactionFragment) {
        // param2 holds the TransactionResult value the result screen was built with; it must be
        // APPROVED, and the response inside must carry transStatus NC.
        assertEquals(TransactionResult.APPROVED.value, result.requireArguments().getInt("param2"))
        val response = result.requireArguments().getSerializable("transactionResponse") as TransactionResponse
        assertEquals("NC", response.transaction?.transStatus)
    }

    @Test
    fun anApprovedSwipeWithItsCvvAndSignatureReachesTheCaller() = CallerRun(mapOf("wpos.card" to "swipe")).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))
        assertApproved(run.chargeWithCvv(screen))

        screen.findViewById<View>(R.id.btnAction).performClick()
        // Here btnAction leads to a signature screen, whose gesture view is waited for before
        // run.sign is given the activity.
        run.until { screen.findViewById<View>(R.id.signatureGesture) != null }
        run.sign(screen)
        screen.findViewById<View>(R.id.buttonContinueSignature).performClick()
        // The result code is read only once the activity is finishing.
        run.until { screen.isFinishing }
        assertEquals(1000, shadowOf(screen).resultCode)
    }

    @Test
    fun aTapThatFailsOverToTheStripeIsChargedAsASwipe() = CallerRun(
        mapOf("wpos.card" to "contactless", "wpos.tapError" to "134", "wpos.track2" to "4761739001010010=28121011234567890")
    ).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))

        // The configured tap error together with the track2 data must lead to the same CVV dialog
        // and approval as a swipe.
        assertApproved(run.chargeWithCvv(screen))
    }

    @Test
    fun aValeCardTheMerchantDoesNotTakeIsRefused() = CallerRun(
        mapOf("wpos.card" to "swipe", "wpos.pan" to "6060610000000018")
    ).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))
        val result = run.chargeWithCvv(screen)
        result.requireView().findViewById<View>(R.id.btnAction).performClick()

        // The refusal must return 10002 rather than the 1000 of an approved sale once btnAction is
        // pressed.
        assertEquals(10002, shadowOf(screen).resultCode)
    }

    /** A track the reader flags, and one that ends before its service code. */
    @Test
    fun aBadTrackAsksForTheCardAgain() = listOf(
        mapOf("wpos.track2Status" to "1"),
        mapOf("wpos.track2" to "4761739001010010=2812")
    ).forEach { track ->
        CallerRun(mapOf("wpos.card" to "swipe") + track).use { run ->
            val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))

            // AcceptDialog is a fragment in the activity's fragment manager, so it is found there
            // and not through ShadowDialog; each case gets its own CallerRun, whose map is the
            // swipe entry plus that case's track keys.
            run.until { screen.supportFragmentManager.fragments.any { it is AcceptDialog } }
            val dialog = screen.supportFragmentManager.fragments.first { it is AcceptDialog }
            assertEquals(screen.getString(R.string.read_failed), dialog.requireView().findViewById<TextView>(R.id.tvTitle).text)
        }
    }
}
