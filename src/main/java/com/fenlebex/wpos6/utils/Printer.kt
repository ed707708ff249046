/*
 * Returns the platform SDK's printer, initializing the SDK first when needed; runBlocking holds
 * the calling thread until the config listener reports success, yielding the printer, or an error,
 * yielding null.
 */
package com.fenlebex.wpos6.utils

import android.content.Context

import com.fenlebex.wpos6.FenlebexPos
import com.wisepos.smartpos.WisePosSdk

import kotlinx.coroutines.runBlocking

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class Printer(val context: Context) {
    fun getPrinter(): com.wisepos.smartpos.printer.Printer? {
        if (FenlebexPos.isPosSdkInitialized()) {
            return WisePosSdk.getInstance().getPrinter()
        }
        var printer: com.wisepos.smartpos.printer.Printer? = null
        runBlocking {
            // suspendCoroutine turns the listener callback into a value; whichever callback fires
            // resumes the continuation.
            printer = suspendCoroutine {
                FenlebexPos.Builder()
                    .context(context)
                    .addConfigListener(object : FenlebexPos.WposConfigListener {
                        override fun onWposFinishConfig() {
                            it.resume(WisePosSdk.getInstance().getPrinter())
                        }

                        override fun onWposErrorConfig(e: Exception) {
                            it.resume(null)
                        }

                    })
                    .build().init()
            }
        }
        return printer
    }
}
