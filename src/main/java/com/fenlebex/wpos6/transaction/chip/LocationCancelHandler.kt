/*
 * Runs when the location coroutine is cancelled and unregisters the listener; runCatching swallows
 * any exception from removeUpdates.
 */
package com.fenlebex.wpos6.transaction.chip

import android.location.LocationManager
import kotlinx.coroutines.CoroutineScope

class LocationCancelHandler(
    private val scope: CoroutineScope,
    private val locationManager: LocationManager,
    private val listener: FreshLocationListener
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        runCatching { locationManager.removeUpdates(listener) }
    }
}
