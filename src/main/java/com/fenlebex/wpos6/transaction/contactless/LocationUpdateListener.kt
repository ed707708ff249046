/*
 * Turns one Android location callback into a coroutine result. The first location or a disabled
 * provider removes the listener's updates and resumes the caller, with the location only when
 * isValidLocation accepts it.
 */
package com.fenlebex.wpos6.transaction.contactless

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class LocationUpdateListener internal constructor(
    private val continuation: CancellableContinuation<Location?>,
    private val work: ContactlessProcessWork,
    private val locationManager: LocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        runCatching {
            // Updates are removed before the isActive check, so they stop even when the coroutine
            // is already cancelled.
            locationManager.removeUpdates(this)
        }

        // This check keeps the continuation from being resumed after it has been cancelled or
        // resumed.
        if (!continuation.isActive) {
            return
        }

        continuation.resume(if (work.isValidLocation(location)) location else null)
    }

    override fun onProviderDisabled(provider: String) {
        runCatching {
            locationManager.removeUpdates(this)
        }

        if (!continuation.isActive) {
            return
        }

        continuation.resume(null)
    }
}
