/*
 * Suspends until one fix arrives from the given provider. It returns null when the fix is invalid,
 * the provider is disabled or the request is rejected.
 */
package com.fenlebex.wpos6.transaction.chip

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun CoroutineScope.requestFreshLocation(
    locationManager: LocationManager,
    provider: String,
    chipProcessWork: ChipProcessWork
): Location? = suspendCancellableCoroutine { cont ->
    val listener = FreshLocationListener(cont, chipProcessWork, locationManager)
    // Registered before the request, so a cancellation at any point removes the listener.
    cont.invokeOnCancellation(
        LocationCancelHandler(this, locationManager, listener)
    )
    // Callbacks arrive on the main looper. A missing permission or an unknown provider resumes
    // with null instead of throwing.
    try { locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper()) }
    catch (e: SecurityException) { if (cont.isActive) cont.resumeWith(Result.success(null)) }
    catch (e: IllegalArgumentException) { if (cont.isActive) cont.resumeWith(Result.success(null)) }
}
