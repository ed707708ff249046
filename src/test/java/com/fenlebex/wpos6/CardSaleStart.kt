/*
 * The program's start in its host: the Hilt application under Robolectric, the backend replacement
 * on this machine and the terminal stand-in set from the command line (-Dwpos.*). It opens the card
 * screen through Wpos6CardTransactionLauncher for -Damount (and -Dtip), prints what each screen
 * shows, answers it as the cashier and cardholder would (a CVV of -Dcvv, no MSI plan, a vale card
 * accepted, a signature drawn, continue on the result) and prints the result the caller gets.
 * Run it with the README's start command; the test runs leave it out.
 */
package com.fenlebex.wpos6

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CardSaleStart {
    private val answered = HashSet<View>()

    @Test
    fun start() = CallerRun().use { run ->
        val amount = BigDecimal(System.getProperty("amount", "150.00"))
        val screen = run.open(CardTransactionArgs(amount, BigDecimal(System.getProperty("tip", "0"))))
        var shown = ""
        run.until(seconds = 120) {
            val roots = listOf(screen.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
            val now = roots.flatMap { texts(it) }.joinToString(" | ")
            if (now != shown) println("Screen: $now").also { shown = now }
            roots.forEach { answer(it) }
            screen.isFinishing
        }
        val extras = shadowOf(screen).resultIntent?.extras
        println("Result for the caller: ${shadowOf(screen).resultCode} " +
            (extras?.keySet()?.sorted()?.joinToString { "$it=${extras.get(it)}" } ?: "(no data)"))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Each control is answered once, as a person would press it. */
    private fun answer(root: View) {
        fun press(id: Int, before: (View) -> Unit = {}) = root.findViewById<View>(id)
            ?.takeIf { it.isShown && it.isEnabled && answered.add(it) }?.let { before(it); it.performClick() }
        press(R.id.btnConfirm) { root.findViewById<EditText>(R.id.edtCvv).setText(System.getProperty("cvv", "123")) }
        press(R.id.btnNoPromotion)
        press(R.id.btnConfirmPurchase)
        root.findViewById<View>(R.id.signatureGesture)?.takeIf { it.isShown && answered.add(it) }?.let { pad ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, 20f + 60f * i, 30f + 20f * i, 0))
            }
        }
        press(R.id.buttonContinueSignature)
        press(R.id.btnAction)
    }
}
