/*
 * Completes a location coroutine from a one-shot listener, resuming with the fix or with null.
 */
package com.fenlebex.wpos6.transaction.chip

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import kotlinx.coroutines.CancellableContinuation

class FreshLocationListener(
    private val continuation: CancellableContinuation<Location?>,
    private val chipProcessWork: ChipProcessWork,
    private val locationManager: LocationManager
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // Only a single fix is needed, so stop listening before resuming
        runCatching { locationManager.removeUpdates(this) }
        // The isActive check skips a continuation that is already cancelled or resumed. A fix that
        // fails isValidLocation resumes with null.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(location.takeIf { chipProcessWork.isValidLocation(it) }))
        }
    }

    override fun onProviderDisabled(provider: String) {
        // A disabled provider ends the wait with null rather than leaving the caller suspended.
        runCatching { locationManager.removeUpdates(this) }
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(null))
        }
    }
}
