package com.fenlebex.wpos6

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.wpos6.transaction.CardTransactionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paymentbackend.PaymentBackend
import java.io.Closeable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A caller app taking a card transaction: the backend replacement on this machine, a store user
 * saved as activation leaves it, the terminal stand-in set by system properties and started as a
 * caller starts it, then the card screen opened through Wpos6CardTransactionLauncher.
 */
class CallerRun(
    private val settings: Map<String, String> = emptyMap(),
    val backend: PaymentBackend = PaymentBackend()
) : Closeable {
    val app = RuntimeEnvironment.getApplication()

    init {
        backend.start()
        System.setProperty("fenlebex.api.url", backend.url)
        settings.forEach { (key, value) -> System.setProperty(key, value) }
        resetFenlebexDataStore()
        runBlocking { FenlebexDataStore.getInstance(app).saveCredentials(1L, 1L, backend.issueApiKey()) }
        val started = CountDownLatch(1)
        FenlebexPos.Builder().context(app).addConfigListener(object : FenlebexPos.WposConfigListener {
            override fun onWposFinishConfig() = started.countDown()
            override fun onWposErrorConfig(e: Exception) = throw e
        }).build().init()
        assertTrue(started.await(10, TimeUnit.SECONDS))
    }

    /** The card screen as the launcher opens it for the caller. */
    fun open(args: CardTransactionArgs): CardTransactionActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Wpos6CardTransactionLauncher().startCardTransaction(caller, args, 7)
        val intent: Intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CardTransactionActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper, where the screens hear the terminal and the backend, until done. */
    fun until(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("gave up after $seconds s")
    }

    /** A stroke drawn with a finger across the signature pad. */
    fun sign(screen: CardTransactionActivity) {
        val pad = screen.findViewById<View>(R.id.signatureGesture)
        val points = listOf(20f to 30f, 60f to 50f, 100f to 40f, 140f to 70f)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, x, y, 0))
        }
    }

    override fun close() {
        backend.stop()
        settings.keys.forEach { System.clearProperty(it) }
    }
}
