/*
 * Suspends until one fix arrives from the given provider. It returns null when the fix is invalid,
 * the provider is disabled, or the request is refused. Callbacks are delivered on the main looper.
 */
package com.fenlebex.wpos6.transaction.contactless

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun requestFreshLocation(
    scope: CoroutineScope,
    locationManager: LocationManager,
    provider: String,
    work: ContactlessProcessWork
): Location? {
    return suspendCancellableCoroutine { continuation ->
        val listener = LocationUpdateListener(continuation, work, locationManager)
        // The cancel handler is registered before the request is made, so a cancellation at any
        // moment also removes the listener's updates.
        continuation.invokeOnCancellation(LocationCancelHandler(scope, locationManager, listener))

        try {
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        } catch (_: SecurityException) {
            if (continuation.isActive) {
                continuation.resume(null)
            }
        } catch (_: IllegalArgumentException) {
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
    }
}
