/*
 * Drives CardTransactionActivity through CallerRun, with a key map that sets the card, PIN,
 * terminal or backend behaviour for each test. The shared path opens the screen with a
 * CardTransactionArgs amount and waits until the result fragment's view exists. It then presses
 * btnAction and reads the result code and extras from the activity's Robolectric shadow. Some
 * tests also check the backend's recorded transactions, a toast, the MSI bottom sheet or the
 * Base64 log file for the sale.
 */
package com.fenlebex.wpos6.transaction

import android.util.Base64
import android.view.View
import android.widget.TextView
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.FenlebexDataStore
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.transaction.bottomsheets.MsiBottomSheetFragment
import com.fenlebex.wpos6.utils.LogHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ChipSaleTest {
    /**
     * Null until the container holds a ResultTransactionFragment; any other fragment there also
     * gives null, so polling on it does not throw.
     */
    private fun CardTransactionActivity.result() = supportFragmentManager.findFragmentById(R.id.container) as? ResultTransactionFragment

    /**
     * Waits for the fragment's view and not just the fragment, because the assertions that follow
     * read its TextViews; the timeout test passes 60 in place of the default 20.
     */
    private fun CallerRun.saleReachesTheResultScreen(amount: String, seconds: Long = 20): CardTransactionActivity {
        val screen = open(CardTransactionArgs(BigDecimal(amount)))
        until(seconds) { screen.result()?.view != null }
        return screen
    }

    /**
     * After this click the tests read the result code and intent that the activity set for its
     * caller.
     */
    private fun CardTransactionActivity.continueToTheCaller() = findViewById<View>(R.id.btnAction).performClick()

    @Test
    fun anApprovedChipSaleWithPinReachesTheCaller() = CallerRun(mapOf("wpos.card" to "chip")).use { run ->
        val screen = run.saleReachesTheResultScreen("150.00")
        screen.continueToTheCaller()

        assertEquals(1000, shadowOf(screen).resultCode)
        val response = shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
        assertEquals("NC", response.transaction?.transStatus)
    }

    @Test
    fun anIssuerDeclineShowsTheBankMessageAndReturnsItsCode() = CallerRun().use { run ->
        val screen = run.saleReachesTheResultScreen("150.51")

        assertEquals(screen.getString(R.string.bankMessage51), screen.findViewById<TextView>(R.id.tvResultDescription).text)
        screen.continueToTheCaller()
        assertEquals(10001, shadowOf(screen).resultCode)
        assertEquals("51", shadowOf(screen).resultIntent.getStringExtra("issuer.error"))
        // single fails on zero or several matches, so exactly one file under logs may carry this
        // sale's control number.
        val logFile = run.app.getExternalFilesDir("logs")!!.listFiles()!!.single { LogHandler.getControlNumber() in it.name }
        // The file holds Base64 text, which is decoded here before its lines are searched.
        assertTrue(String(Base64.decode(logFile.readText(), Base64.DEFAULT)).lines().any { it.startsWith("E/wpos_6: return type chip") })
    }

    @Test
    fun aHostThatTimesOutIsAskedForTheStatusThenTheSaleIsReversed() = CallerRun(
        mapOf("fenlebex.api.timeoutMs" to "300", "backend.slowReplyMs" to "60000")
    ).use { run ->
        val screen = run.saleReachesTheResultScreen("150.98", seconds = 60)

        assertEquals(screen.getString(R.string.unsuccessful_operation), screen.findViewById<TextView>(R.id.tvResult).text)
        assertEquals("R", run.backend.transactions().single()["transStatus"])
    }

    @Test
    fun aWrongOfflinePinIsKeyedAgain() = CallerRun(
        mapOf("wpos.tlv" to "8E0A00000000000000004103", "wpos.pin" to "1111,1234")
    ).use { run ->
        val screen = run.saleReachesTheResultScreen("150.00")

        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txvErrorNip)
        assertEquals(screen.getString(R.string.remaining_pin_attempts, 2), toast.text)
        screen.continueToTheCaller()
        assertEquals(1000, shadowOf(screen).resultCode)
    }

    @Test
    fun theMsiPlanChosenGoesWithTheSale() = CallerRun(mapOf("wpos.pan" to "4111111111111111")).use { run ->
        runBlocking { FenlebexDataStore.getInstance(run.app).saveMsiConfig(MsiConfig(true, true, true, true, true)) }
        val screen = run.open(CardTransactionArgs(BigDecimal("1200.00")))

        lateinit var sheet: MsiBottomSheetFragment
        // Captures the sheet only once the 6-month card has a click listener, so the click below
        // is not made on a view that has not yet been wired.
        run.until {
            (screen.supportFragmentManager.fragments.firstOrNull { it is MsiBottomSheetFragment } as? MsiBottomSheetFragment)
                ?.takeIf { it.view?.findViewById<View>(R.id.cv_6msi)?.hasOnClickListeners() == true }
                ?.also { sheet = it } != null
        }
        sheet.requireView().findViewById<View>(R.id.cv_6msi).performClick()
        sheet.requireView().findViewById<View>(R.id.btnPayWithPromotion).performClick()
        run.until { screen.result()?.view != null }

        // 6 matches the cv_6msi card clicked above.
        assertEquals(6, run.backend.transactions().single()["months"])
        assertEquals("NC", run.backend.transactions().single()["transStatus"])
    }

    @Test
    fun cancellingTheCardScreenReturns14() = CallerRun(mapOf("wpos.card" to "none")).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))

        // The asserts follow the click with no wait, so the cancel path must set code 14 and start
        // finishing inside the click handler.
        screen.findViewById<View>(R.id.btnCancel).performClick()

        assertEquals(14, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
