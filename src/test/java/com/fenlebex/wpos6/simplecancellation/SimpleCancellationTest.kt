/*
 * A caller cancels a sale through SimpleCancellationActivity's starters: the screen finds the
 * location, posts the credit to the backend's replacement on the terminal or the payment-link path,
 * and hands a done cancellation back to the caller; a refused one shows the error segment.
 */
package com.fenlebex.wpos6.simplecancellation

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImplTest
import com.fenlebex.wpos6.FenlebexDataStore
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.resetFenlebexDataStore
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paymentbackend.PaymentBackend

@RunWith(RobolectricTestRunner::class)
class SimpleCancellationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started anew in each setup and stopped after each test.
     */
    private lateinit var backend: PaymentBackend

    /** The terminal is activated at store 1, branch 1, and started, which turns its API key on. */
    @Before
    fun activatedTerminal() {
        // Store 1, branch 1, with an API key issued by the backend, is saved before the terminal
        // starts.
        resetFenlebexDataStore()
        backend = PaymentBackend().start()
        System.setProperty("fenlebex.api.url", backend.url)
        runBlocking { FenlebexDataStore.getInstance(app).saveCredentials(1L, 1L, backend.issueApiKey()) }
        // A queue lets setup block until either callback; an error puts false, and a ten-second
        // timeout yields null, so both fail the assertEquals.
        val started = LinkedBlockingQueue<Boolean>()
        FenlebexPos.Builder().context(app).addConfigListener(object : FenlebexPos.WposConfigListener {
            override fun onWposFinishConfig() = started.put(true)
            override fun onWposErrorConfig(e: Exception) = started.put(false)
        }).build().init()
        assertEquals(true, started.poll(10, TimeUnit.SECONDS))
    }

    @After
    fun stopBackend() {
        backend.stop()
        // Resets the API key after the backend stops, so no test inherits it.
        FenlebexPos.Builder().setApiKey(null)
    }

    /**
     * Creates the sale to cancel through TransactionsServiceImplTest's post helper on a fixed card
     * number; the amount defaults to 150.00.
     */
    private fun sale(amount: String = "150.00") =
        TransactionsServiceImplTest().post(amount, "4111111111111111") as Transaction

    /** Grants the location permission; with a fix, GPS knows where the terminal is. */
    private fun location(fix: Boolean) {
        // The permission is granted in both cases; only with fix is a last known GPS location set,
        // stamped with the current time and 8 m accuracy.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        if (fix) shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 19.4326; longitude = -99.1332; accuracy = 8f; time = System.currentTimeMillis()
        })
    }

    /**
     * Starts the screen the way a caller does and runs it until its finish button shows. With
     * [recreate], the screen is first run that far and then rebuilt, as a configuration change
     * does.
     */
    private fun cancel(recreate: Boolean = false, start: (Activity) -> Unit): SimpleCancellationActivity {
        // The starter must request REQUEST_CODE_CANCELLATION from the caller, and the screen is
        // then built from that request's intent.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(caller)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(SimpleCancellationActivity.REQUEST_CODE_CANCELLATION, started.requestCode)
        val controller = Robolectric.buildActivity(SimpleCancellationActivity::class.java, started.intent).setup()
        // With recreate, the first instance is run until its finish button shows, so the
        // cancellation has already run before the rebuild; the rebuilt instance is the one pressed
        // and returned.
        if (recreate) controller.get().finishButton().also { controller.recreate() }
        val screen = controller.get()
        // Every call of cancel returns a screen that finished after the press, so its result code
        // and intent are already set.
        screen.finishButton().performClick()
        assertTrue(screen.isFinishing)
        return screen
    }

    private fun SimpleCancellationActivity.finishButton(): View {
        val finish = findViewById<View>(R.id.btnFinishCancelTransaction)
        // Up to 500 rounds of 20 ms real sleep plus 100 ms of looper time each; if the button
        // never shows, it is returned anyway.
        for (step in 1..500) {
            if (finish.visibility == View.VISIBLE) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return finish
    }

    /**
     * Reads the credit from the result's transactionResponse extra; the cast and the !! fail the
     * test if either is missing.
     */
    private fun SimpleCancellationActivity.credit() =
        (shadowOf(this).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse).transaction!!

    @Test
    fun terminalPathHandsTheApprovedCreditToTheCaller() {
        location(fix = true)
        val sale = sale()
        val screen = cancel { SimpleCancellationActivity.startActivity(it, sale.transactionId!!, "SN01") }

        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, shadowOf(screen).resultCode)
        // The credit has status A and carries the terminal id passed to the starter.
        assertEquals(listOf("A", "SN01"), listOf(screen.credit().transStatus, screen.credit().terminalId))
        // The test reads the approved animation's min frame, 238 here, to tell that the success
        // segment is playing.
        assertEquals(238f, screen.viewBinding().lottieTransactionApproved.minFrame)
    }

    /** The caller's login token authorizes the credit; the terminal's API key is on again after. */
    @Test
    fun paymentLinkPathCancelsWithTheCallersToken() {
        location(fix = true)
        val sale = sale()
        val screen = cancel {
            // The extra arguments choose the payment-link path with a token the backend issued for
            // a cashier; the last flag is false.
            SimpleCancellationActivity.startActivity(it, sale.transactionId!!, "SN01", true, backend.issueToken("cashier"), false)
        }

        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, shadowOf(screen).resultCode)
        // On this path the credit's terminal id is eCommerce, not the SN01 passed in.
        assertEquals(listOf("A", "eCommerce"), listOf(screen.credit().transStatus, screen.credit().terminalId))
        // A second sale is posted after the cancellation, and its status must be NC.
        assertEquals("NC", sale().transStatus)
    }

    @Test
    fun aRefusedCancellationShowsTheErrorSegmentAndReturnsNoSuccess() {
        location(fix = true)
        // The test expects the cancellation of this 150.51 sale to be refused; the animation is
        // then limited to frames 424 to 590 and the caller gets RESULT_CANCELED.
        val declined = sale("150.51")
        val screen = cancel { SimpleCancellationActivity.startActivity(it, declined.transactionId!!, "SN01") }

        val lottie = screen.viewBinding().lottieTransactionApproved
        assertEquals(listOf(424f, 590f), listOf(lottie.minFrame, lottie.maxFrame))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    /** The rebuilt screen shows the credit already made; a second cancellation would be refused. */
    @Test
    fun aRebuiltScreenKeepsItsCreditAndSendsNoOther() {
        location(fix = true)
        val sale = sale()
        val screen = cancel(recreate = true) { SimpleCancellationActivity.startActivity(it, sale.transactionId!!, "SN01") }

        // Another 25 rounds of sleep and looper time give the rebuilt screen room to act further
        // before the result code and animation are checked again.
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, shadowOf(screen).resultCode)
        assertEquals(238f, screen.viewBinding().lottieTransactionApproved.minFrame)
    }

    @Test
    fun withNoLocationFixTheCancellationStillGoesThrough() {
        // Permission is granted, but no last known location is set, and the cancellation must
        // still report success.
        location(fix = false)
        val sale = sale()
        val screen = cancel { SimpleCancellationActivity.startActivity(it, sale.transactionId!!, "SN01") }

        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, shadowOf(screen).resultCode)
    }

    private fun SimpleCancellationActivity.viewBinding() =
        (supportFragmentManager.findFragmentById(R.id.cancellationsContent) as SimpleCancellationFragment).viewBinding
}
