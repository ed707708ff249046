/*
 * Adds a one-shot location fetch to the work, turning LocationManager listener callbacks into a
 * single suspending result.
 */
package com.fenlebex.wpos6.transaction.mag

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Request a single location update from [provider] and bridge it to a coroutine. Returns
 * `null` if the provider is disabled or unknown, permissions are missing, or the received
 * location is not valid. The listener is unregistered as soon as a single fix is delivered.
 */
internal suspend fun MagProcessWork.requestFreshLocationBlock(
    locationManager: LocationManager,
    provider: String
): Location? = suspendCancellableCoroutine { cont ->
    val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // A failure to unregister is ignored so that the continuation is still resumed.
            try { locationManager.removeUpdates(this) } catch (e: Throwable) {}
            // isActive keeps a fix, a provider shutdown and a cancellation from resuming twice; an
            // invalid fix gives null rather than waiting for another one.
            if (cont.isActive) cont.resume(location.takeIf { isValidLocation(it) })
        }
        override fun onProviderDisabled(provider: String) {
            try { locationManager.removeUpdates(this) } catch (e: Throwable) {}
            if (cont.isActive) cont.resume(null)
        }
    }
    // Unregisters the listener when the caller cancels, so no update arrives after the coroutine
    // is gone.
    cont.invokeOnCancellation {
        try { locationManager.removeUpdates(listener) } catch (e: Throwable) {}
    }
    try {
        // Callbacks run on the main looper whatever thread calls this.
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
    } catch (e: SecurityException) {
        if (cont.isActive) cont.resume(null)
    } catch (e: IllegalArgumentException) {
        // Unknown provider
        if (cont.isActive) cont.resume(null)
    }
}
