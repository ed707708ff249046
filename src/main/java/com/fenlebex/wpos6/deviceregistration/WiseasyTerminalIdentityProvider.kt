/*
 * Supplies this terminal's identity for device registration from the Wiseasy SDK serial number. A
 * request first reads FenlebexPos.SERIAL_NUMBER. If it is blank, the request suspends, builds and
 * initialises a FenlebexPos with this object as config listener, and waits for one of the two
 * callbacks to finish it through complete. The pending continuation is the shared state: complete,
 * cancellation and close each take it under the object's lock, so only one of them resumes or
 * cancels it. After close, later callbacks are ignored until the next request resets the flag.
 */
package com.fenlebex.wpos6.deviceregistration

import android.content.Context
import com.fenlebex.commons.deviceregistration.DeviceActivationErrorCode
import com.fenlebex.commons.deviceregistration.TerminalIdentity
import com.fenlebex.commons.deviceregistration.TerminalIdentityException
import com.fenlebex.commons.deviceregistration.TerminalIdentityProvider
import com.fenlebex.commons.deviceregistration.TerminalProvider
import com.fenlebex.wpos6.FenlebexPos
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class WiseasyTerminalIdentityProvider(context: Context) :
    TerminalIdentityProvider,
    FenlebexPos.WposConfigListener {

    private val applicationContext = context.applicationContext
    private var fenlebexPos: FenlebexPos? = null
    private var pendingContinuation: CancellableContinuation<Result<TerminalIdentity>>? = null

    @Volatile
    private var isClosed = false

    override suspend fun obtainTerminalIdentity(): Result<TerminalIdentity> {
        // When a serial is already set, the request returns at once and the SDK is never started.
        currentTerminalIdentity()?.let { return Result.success(it) }
        return suspendCancellableCoroutine { continuation ->
            isClosed = false
            pendingContinuation = continuation
            // The identity check in clearPendingContinuation keeps a late cancellation of an old
            // request from clearing a newer one.
            continuation.invokeOnCancellation {
                clearPendingContinuation(continuation)
            }

            try {
                fenlebexPos = FenlebexPos.Builder()
                    .context(applicationContext)
                    .build()
                    .also { pos ->
                        pos.setConfigListener(this)
                        pos.init()
                    }
            } catch (error: Throwable) {
                // A failure while building or initialising the SDK resumes the caller at once with
                // TERMINAL_CONNECTION_FAILED instead of waiting for a callback.
                complete(
                    Result.failure(
                        TerminalIdentityException(
                            DeviceActivationErrorCode.TERMINAL_CONNECTION_FAILED,
                            error.message,
                            error
                        )
                    )
                )
            }
        }
    }

    override fun onWposFinishConfig() {
        // The serial is read again once configuration ends. If it is still blank, the result is
        // TERMINAL_ID_UNAVAILABLE.
        val result = currentTerminalIdentity()
            ?.let { Result.success(it) }
            ?: Result.failure(
                TerminalIdentityException(
                    DeviceActivationErrorCode.TERMINAL_ID_UNAVAILABLE,
                    "Wiseasy terminal serial number is unavailable"
                )
            )
        complete(result)
    }

    override fun onWposErrorConfig(e: Exception) {
        complete(
            Result.failure(
                TerminalIdentityException(
                    DeviceActivationErrorCode.TERMINAL_CONNECTION_FAILED,
                    e.message,
                    e
                )
            )
        )
    }

    fun close() {
        isClosed = true
        // Taking and nulling the continuation under the lock stops a callback that races with
        // close from also resuming it.
        val continuation = synchronized(this) {
            val current = pendingContinuation
            pendingContinuation = null
            current
        }
        continuation?.cancel(CancellationException("Terminal identity request closed"))
        fenlebexPos = null
    }

    private fun currentTerminalIdentity(): TerminalIdentity? {
        val serialNumber = FenlebexPos.SERIAL_NUMBER
        return serialNumber
            .takeIf(String::isNotBlank)
            ?.let { TerminalIdentity(it, TerminalProvider.WISEASY) }
    }

    @Synchronized
    private fun complete(result: Result<TerminalIdentity>) {
        // After close, results are dropped. Otherwise only a still-active continuation is resumed,
        // and the field is then cleared, so a second callback finds nothing to complete.
        if (isClosed) return
        // The outcome is delivered as a value, so failures reach the caller as a failed Result
        pendingContinuation?.takeIf(CancellableContinuation<*>::isActive)?.resumeWith(Result.success(result))
        pendingContinuation = null
    }

    @Synchronized
    private fun clearPendingContinuation(continuation: CancellableContinuation<Result<TerminalIdentity>>) {
        if (pendingContinuation === continuation) {
            pendingContinuation = null
        }
    }
}
