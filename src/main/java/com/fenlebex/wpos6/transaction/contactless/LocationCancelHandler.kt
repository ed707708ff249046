/*
 * Cancellation hook that removes the location listener's updates; runCatching catches any
 * exception from removeUpdates, so cancellation never throws here.
 */
package com.fenlebex.wpos6.transaction.contactless

import android.location.LocationManager
import kotlinx.coroutines.CoroutineScope

internal class LocationCancelHandler(
    private val scope: CoroutineScope,
    private val locationManager: LocationManager,
    private val listener: LocationUpdateListener
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        scope.runCatching {
            locationManager.removeUpdates(listener)
        }
    }
}
