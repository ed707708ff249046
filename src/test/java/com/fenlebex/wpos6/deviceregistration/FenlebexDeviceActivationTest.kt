/*
 * Activating the terminal as a caller does, through FenlebexDeviceActivationContract: success
 * after the merchant confirms the store, the backend's refusal, the user leaving, and a terminal
 * whose serial number is only known once its SDK starts.
 */
package com.fenlebex.wpos6.deviceregistration

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlebex.commons.deviceregistration.DeviceActivationErrorCode
import com.fenlebex.commons.deviceregistration.DeviceActivationResult
import com.fenlebex.commons.deviceregistration.MerchantConfirmationPolicy
import com.fenlebex.wpos6.FenlebexDataStore
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.FenlebexPosDependencies
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.resetFenlebexDataStore
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class FenlebexDeviceActivationTest {
    /**
     * A getter, so each use gets the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val contract = FenlebexDeviceActivationContract()
    /**
     * The serial number is a static on FenlebexPos, so it is captured when the test object is
     * built and restored in stopBackend.
     */
    private val serialBefore = FenlebexPos.SERIAL_NUMBER
    private lateinit var backend: PaymentBackend

    @Before
    fun startBackend() {
        // Cleared first so the data store is built for this test's application and holds no user
        // from an earlier test.
        resetFenlebexDataStore()
        backend = PaymentBackend().start()
        // Points the fenlebex.api.url property at the address of the backend just started on this
        // machine.
        System.setProperty("fenlebex.api.url", backend.url)
        FenlebexPos.SERIAL_NUMBER = "SN-A1"
    }

    @After
    fun stopBackend() {
        backend.stop()
        // Resets the API key through the builder and restores the serial number, so later tests
        // start from the same state.
        FenlebexPos.Builder().setApiKey(null)
        FenlebexPos.SERIAL_NUMBER = serialBefore
        System.clearProperty("wpos.serial")
    }

    @Test
    fun activatesThroughTheContractOnceTheMerchantConfirmsTheStore() {
        // The backend assigns this serial to store 7, branch 70, with the plan set {6}, which is
        // later read back as the six-month MSI plan.
        backend.assignTerminal("SN-A1", 7, 70, "Abarrotes Lupita", setOf(6))
        val activity = launch(MerchantConfirmationPolicy.REQUIRED)
        val confirm = activity.findViewById<View>(R.id.device_activation_confirm)
        waitFor { confirm.isShown }
        val shown = activity.findViewById<TextView>(R.id.device_activation_message).text.toString()
        assertTrue(shown, shown.contains("Abarrotes Lupita (tienda 7, sucursal 70)"))
        // Nothing is stored while the merchant has not yet confirmed the store.
        assertNull(storeUser())

        confirm.performClick()
        assertEquals(DeviceActivationResult.Success, result(activity))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Confirming stores the user with the store and branch the backend assigned, and turns MSI
        // on with the six-month plan.
        assertEquals(listOf(7L, 70L), storeUser()!!.let { listOf(it.storeId, it.storeBranchId) })
        val config = runBlocking { repositories().storeConfigRepository().getStoreConfig() }!!
        assertTrue(config.isMsiEnable && config.msiConfig!!.is6MonthsEnable)
    }

    @Test
    fun theBackendRefusesATerminalAlreadyRegistered() {
        backend.assignTerminal("SN-A1", 7, 70, "Abarrotes Lupita")
        // The first activation of a serial succeeds; a second one for the same serial comes back
        // as REGISTRATION_REFUSED, carrying the backend's message.
        assertEquals(DeviceActivationResult.Success, result(launch(MerchantConfirmationPolicy.NOT_REQUIRED)))

        val refused = result(launch(MerchantConfirmationPolicy.NOT_REQUIRED)) as DeviceActivationResult.Failure
        assertEquals(DeviceActivationErrorCode.REGISTRATION_REFUSED, refused.error.code)
        assertEquals("Terminal SN-A1 is already registered", refused.error.message)
    }

    @Test
    fun aMerchantWhoCancelsGetsUserCancelledAndNothingIsSaved() {
        backend.assignTerminal("SN-A1", 7, 70, "Abarrotes Lupita")
        val activity = launch(MerchantConfirmationPolicy.REQUIRED)
        waitFor { activity.findViewById<View>(R.id.device_activation_confirm).isShown }

        // Cancelling at the confirmation step gives USER_CANCELLED, and the store user stays null.
        activity.findViewById<View>(R.id.device_activation_cancel).performClick()
        val left = result(activity) as DeviceActivationResult.Failure
        assertEquals(DeviceActivationErrorCode.USER_CANCELLED, left.error.code)
        assertNull(storeUser())
    }

    @Test
    fun aBlankSerialNumberWaitsForTheTerminalAndIsThenUsed() {
        // A blank serial makes the activation wait for the SDK, whose serial comes from
        // wpos.serial; the backend knows only that serial, so success proves it was used.
        FenlebexPos.SERIAL_NUMBER = ""
        System.setProperty("wpos.serial", "SN-B2")
        backend.assignTerminal("SN-B2", 8, 80, "Farmacia Sol")

        assertEquals(DeviceActivationResult.Success, result(launch(MerchantConfirmationPolicy.NOT_REQUIRED)))
        assertEquals("SN-B2", FenlebexPos.SERIAL_NUMBER)
        assertEquals(8L, storeUser()!!.storeId)
    }

    /**
     * Builds the activity from the contract's own intent, as a caller would get it, and runs it
     * through setup to resumed and visible.
     */
    private fun launch(policy: MerchantConfirmationPolicy): Activity =
        Robolectric.buildActivity(FenlebexDeviceActivationActivity::class.java, contract.createIntent(app, policy))
            .setup().get()

    /** What the caller gets back once the activity finishes. */
    private fun result(activity: Activity): DeviceActivationResult {
        // The result exists only once the activity finishes, so this waits for that and then
        // parses the code and intent with the same contract.
        waitFor { activity.isFinishing }
        return contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    /** Runs the main looper while the backend and the terminal answer on their own threads. */
    private fun waitFor(condition: () -> Boolean) {
        // Ten-second deadline: each round idles the main looper to run posted work, and the sleep
        // gives the other threads time; past the deadline it fails with timed out.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun repositories() = EntryPointAccessors.fromApplication(app, FenlebexPosDependencies::class.java)

    private fun storeUser() = runBlocking { FenlebexDataStore.getInstance(app).getStoreUser() }
}
