/*
 * Drives the card screen through its refund starter, using a CallerRun that provides the local
 * backend, a saved store user, and a started terminal configured through system properties. Each
 * test opens the screen and runs the main looper with until. It then checks either what the caller
 * receives, meaning the refundable sales and search criteria or code 222, or the fragment or
 * dialog the screen shows.
 */
package com.fenlebex.wpos6.refund

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.transaction.refund.TransactionPage
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.transaction.CardTransactionActivity
import com.fenlebex.wpos6.transaction.EntryMode
import com.fenlebex.wpos6.transaction.ResultRefundFragment
import com.fenlebex.wpos6.transaction.dialogs.AcceptDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class RefundTest {
    /** The card screen as a caller opens it for a refund. */
    private fun CallerRun.openRefund(entryMode: Int = EntryMode.ICC.value): CardTransactionActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        CardTransactionActivity.startActivityForRefund(
            caller, BigDecimal.ZERO, BigDecimal.ZERO, versionApp = "1.0", platform = "android",
            entryMode = entryMode, terminalTransactionType = TerminalTransactionType.REFUND
        )
        // The starter only asks the caller to start the screen; the intent is taken from the
        // caller's shadow and the activity is built from it.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CardTransactionActivity::class.java, intent).setup().get()
    }

    @Test
    fun theCallerGetsTheCardsSalesFromYesterdayBackToSixtyDaysAgo() = CallerRun().use { run ->
        val now = LocalDateTime.now()
        // Sales are recorded 0, 1, 60 and 61 days back on the card the terminal reads, and the
        // page must hold exactly two of them, in line with the test's name.
        listOf(0L, 1L, 60L, 61L).forEach {
            run.backend.recordSale(1, 1, "4761739001010010", BigDecimal("25.00"), now.minusDays(it))
        }
        val screen = run.openRefund()

        run.until { shadowOf(screen).resultCode == CardTransactionActivity.RESULT_OK_REFUND }
        val result = shadowOf(screen).resultIntent
        // Both extras are read by the keys the caller uses; the criteria carry the card's last
        // four digits, 0010 for this number.
        val page = result.getSerializableExtra("refundable.transactions") as TransactionPage
        assertEquals(2, page.transactions.size)
        val criteria = result.getParcelableExtra<TransactionRefund>("refund.transaction.search.criteria")
        assertEquals("0010", criteria?.last4Digits)
    }

    /** A 16-digit card, and a 15-digit one whose number fills its last byte with F. */
    @Test
    fun aCardWithout5AIsKnownByItsTrack2Data() = listOf("4761739001010010", "378282246310005").forEach { pan ->
        CallerRun(mapOf("wpos.tlv" to "5A00", "wpos.pan" to pan)).use { run ->
            run.backend.recordSale(1, 1, pan, BigDecimal("25.00"), LocalDateTime.now().minusDays(3))
            // The wpos.tlv and wpos.pan properties set what the terminal reads, and the sale is
            // recorded on the same number so the search can match it.
            val screen = run.openRefund()

            run.until { shadowOf(screen).resultCode == CardTransactionActivity.RESULT_OK_REFUND }
            val criteria = shadowOf(screen).resultIntent.getParcelableExtra<TransactionRefund>("refund.transaction.search.criteria")
            // For both the 16-digit and the 15-digit number, the criteria's last four digits must
            // equal the number's own last four.
            assertEquals(pan.takeLast(4), criteria?.last4Digits)
        }
    }

    @Test
    fun aTappedCardWithNoSalesClosesTheScreenWith222() = CallerRun(mapOf("wpos.card" to "contactless")).use { run ->
        val screen = run.openRefund(EntryMode.NFC.value)

        // With wpos.card set to contactless and no sales recorded, the screen must both set code
        // 222 and finish.
        run.until { shadowOf(screen).resultCode == 222 && screen.isFinishing }
    }

    @Test
    fun noCardShowsTheRefundTimeoutAndRetryReadsAgain() = CallerRun(mapOf("wpos.card" to "none")).use { run ->
        val screen = run.openRefund()

        // With no card presented, the container ends up holding ResultRefundFragment, and its
        // description must be refund_timeout.
        run.until { screen.supportFragmentManager.findFragmentById(R.id.container) is ResultRefundFragment }
        assertEquals(
            screen.getString(R.string.refund_timeout),
            screen.findViewById<TextView>(R.id.tvResultDescription).text.toString()
        )
        // The card property is switched to chip before the retry, so the second read finds a card
        // and ends with 222.
        System.setProperty("wpos.card", "chip")
        screen.findViewById<View>(R.id.btnAction).performClick()
        run.until { shadowOf(screen).resultCode == 222 }
    }

    @Test
    fun aCardReadFailureAsksToTryAgain() = CallerRun(mapOf("wpos.aid" to "A0000000049999")).use { run ->
        val screen = run.openRefund()

        // With this wpos.aid, the read ends in exactly one AcceptDialog whose title must be
        // read_failed; single fails if there are none or several.
        run.until { screen.supportFragmentManager.fragments.any { it is AcceptDialog } }
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<AcceptDialog>().single()
        assertEquals(
            screen.getString(R.string.read_failed),
            dialog.requireView().findViewById<TextView>(R.id.tvTitle).text.toString()
        )
    }
}
