package com.fenlebex.wpos6.transaction

import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.CallerRun
import com.fenlebex.wpos6.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ChipSaleTest {
    @Test
    fun anApprovedChipSaleWithPinReachesTheCaller() = CallerRun(mapOf("wpos.card" to "chip")).use { run ->
        val screen = run.open(CardTransactionArgs(BigDecimal("150.00")))

        run.until { screen.supportFragmentManager.findFragmentById(R.id.container) is ResultTransactionFragment }
        screen.findViewById<android.view.View>(R.id.btnAction).performClick()

        assertEquals(1000, shadowOf(screen).resultCode)
        val response = shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
        assertEquals("NC", response.transaction?.transStatus)
    }
}
