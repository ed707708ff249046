/*
 * Starting the card terminal: a failed start is reported and getPrinter starts it from cold; the
 * EMV configuration is loaded once per version.
 */
package com.fenlebex.wpos6

import android.content.Context
import com.fenlebex.wpos6.utils.Printer
import com.wisepos.smartpos.WisePosSdk
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FenlebexPosTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the terminal the way the library does and returns which callback came. */
    private fun start(): String? {
        // A queue lets the test block until one of the two callbacks arrives; poll returns null if
        // neither comes within ten seconds.
        val result = LinkedBlockingQueue<String>()
        FenlebexPos.Builder().context(app).addConfigListener(object : FenlebexPos.WposConfigListener {
            override fun onWposFinishConfig() = result.put("finish")
            override fun onWposErrorConfig(e: Exception) = result.put("error")
        }).build().init()
        return result.poll(10, TimeUnit.SECONDS)
    }

    @After
    fun terminalPresent() {
        // Runs even when a test fails partway, so a later test never starts with the device marked
        // absent.
        System.clearProperty("wpos.device")
    }

    @Test
    fun reportsAnErrorWhenTheTerminalCannotStartThenGetPrinterStartsItFromCold() {
        // With the device property set to absent, the start must end in the error callback and
        // leave the SDK uninitialized.
        System.setProperty("wpos.device", "absent")
        assertEquals("error", start())
        assertFalse(FenlebexPos.isPosSdkInitialized())

        // Once the property is cleared, getPrinter alone has to start the SDK from cold, after
        // which the serial number is known.
        System.clearProperty("wpos.device")
        assertNotNull(Printer(app).getPrinter())
        assertTrue(FenlebexPos.isPosSdkInitialized())
        assertEquals("SN0000000001", FenlebexPos.SERIAL_NUMBER)
    }

    @Test
    fun loadsTheEmvConfigurationOncePerVersion() {
        // The kernel is fetched once and its AID list is checked after each start to see what that
        // start loaded.
        val kernel = WisePosSdk.getInstance().transProcess
        assertEquals("finish", start())
        assertEquals(2, kernel.aidList.size)
        assertTrue(kernel.aidList[0].startsWith("9F0607A0000000031010"))

        // Emptying the kernel's lists and starting again shows that a start at the same stored
        // version loads nothing.
        kernel.loadEmvConfig(emptyList(), emptyList(), emptyList())
        assertEquals("finish", start())
        assertTrue(kernel.aidList.isEmpty())

        // commit writes synchronously, so the next start already sees an older emv_config_version
        // and reloads both AIDs.
        app.getSharedPreferences("fenlebex_pos", Context.MODE_PRIVATE).edit()
            .putInt("emv_config_version", BuildConfig.EMV_CONFIG_VERSION - 1).commit()
        assertEquals("finish", start())
        assertEquals(2, kernel.aidList.size)
    }
}
