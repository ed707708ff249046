/*
 * Cancels a transaction: it reads the transaction and terminal ids, flags and a login token from
 * the fragment arguments, then resolves a device location and sends one Cancellation intent with
 * the coordinates to the view model. The view model's effect then picks a Lottie animation segment
 * and a closing action. The last-known locations from the enabled providers are ranked by accuracy
 * and age. When none is found, single-update requests with a timeout are tried, with one retry
 * after a delay. The latitude and longitude fields are shared: both the resolver and a background
 * listener write them, and they serve as the fallback coordinates.
 */
package com.fenlebex.wpos6.simplecancellation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.simplecancellation.SimpleCancellationEffect
import com.fenlebex.wpos.simplecancellation.TransStatusEnum
import com.fenlebex.wpos6.databinding.FragmentSimpleCancellationBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

@AndroidEntryPoint(Fragment::class)
class SimpleCancellationFragment : Hilt_SimpleCancellationFragment() {

    companion object {
        private const val TAG = "wpos_6"
        /**
         * The callers' result code, set on the activity only when the finish button is pressed
         * after a cancellation status counted as successful.
         */
        const val RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS = 4562
        private const val ARG_TOKEN_LOGIN = "ARG_TOKEN_LOGIN"
        private const val FROM_PAYMENT_LINKS_V1 = "FROM_PAYMENT_LINKS_V1"

        /**
         * The literal keys put here must match the ones read back in onCreate. fromPaymentLinks is
         * stored under FROM_PAYMENT_LINKS and later read into fromPaymentLinksV2, and the token
         * defaults to an empty string.
         */
        fun newInstance(
            context: Context,
            transactionId: String,
            terminalId: String,
            fromPaymentLinks: Boolean,
            token: String = "",
            fromPaymentLinksV1: Boolean = false,
        ) = SimpleCancellationFragment().apply {
            val args = Bundle()
            args.putString("ARG_TRANSACTION_ID", transactionId)
            args.putString("ARG_TERMINAL_ID", terminalId)
            args.putBoolean("FROM_PAYMENT_LINKS", fromPaymentLinks)
            args.putString(ARG_TOKEN_LOGIN, token)
            args.putBoolean(FROM_PAYMENT_LINKS_V1, fromPaymentLinksV1)
            arguments = args
        }
    }

    /**
     * These hold the last valid coordinates, or null while no fix is known.
     * resolveLocationForCancellation and locationListener write them, and the Cancellation intent
     * falls back to them.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private val viewModel: SimpleCancellationViewModel by viewModels()
    /**
     * This is assigned only inside the arguments block in onCreate, which newInstance always
     * supplies.
     */
    private lateinit var terminalId: String
    private var transactionId = ""
    private var fromPaymentLinksV2 = false
    private var fromPaymentLinksV1 = false
    /**
     * These three are filled from the view model in onViewCreated, after the view exists.
     */
    private var token: String?= null
    private var tokenLogin = ""
    private var storeId: String?= null
    private var storeBranchId: String?= null

    lateinit var viewBinding: FragmentSimpleCancellationBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any missing key reads as an empty string or false, so the cancellation still runs with
        // empty ids.
        arguments?.let {
            transactionId = it.getString("ARG_TRANSACTION_ID") ?: ""
            fromPaymentLinksV2 = it.getBoolean("FROM_PAYMENT_LINKS")
            terminalId = it.getString("ARG_TERMINAL_ID") ?: ""
            tokenLogin = it.getString(ARG_TOKEN_LOGIN) ?: ""
            fromPaymentLinksV1 = it.getBoolean(FROM_PAYMENT_LINKS_V1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the single-update requests that getLastLocation left waiting for a fix.
        runCatching { (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentSimpleCancellationBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        token = viewModel.jwt
        storeId = viewModel.storeId.toString()
        storeBranchId = viewModel.storeBranchId.toString()

        initLottieAnimation()

        // Only the success and error effects act, and every other effect is ignored. Binding to
        // viewLifecycleOwner stops the updates once the view is destroyed.
        viewModel.viewState.observe(viewLifecycleOwner) { viewState ->
            when(val effect = viewState.effect) {
                is SimpleCancellationEffect.OnSuccessFinancialTransaction -> {
                    onSuccessFinancialTransaction(effect.transaction)
                }
                is SimpleCancellationEffect.OnErrorFinancialTransaction -> {
                    onCancellationFail(effect.error)
                }
                else -> {}
            }
        }
        // The first getLastLocation call discards its result. It matters for its side effect: it
        // registers locationListener for each provider without a last fix, so the fields may fill
        // while the resolver waits. The cancellation is sent even when both coordinates are still
        // null.
        lifecycleScope.launch {
            Log.e(TAG, "Cancellation location warm-up start")
            getLastLocation()
            val locationToSend = resolveLocationForCancellation()
            Log.e(
                TAG,
                "Cancellation location selected lat=${locationToSend?.latitude ?: latitude} lon=${locationToSend?.longitude ?: longitude}",
            )
            viewModel.onEvent(SimpleCancellationIntent.Cancellation(
                transactionId,
                terminalId,
                fromPaymentLinksV2,
                fromPaymentLinksV1,
                tokenLogin,
                locationToSend?.latitude ?: latitude,
                locationToSend?.longitude ?: longitude,
            ))
        }
    }

    /**
     * Until an effect arrives, frames 0 to 238 play. Later segments start from this range.
     */
    private fun initLottieAnimation() {
        viewBinding.lottieTransactionApproved.setMinFrame(0)
        viewBinding.lottieTransactionApproved.setMaxFrame(238)
    }

    private fun onSuccessFinancialTransaction(transaction: TransactionResponse?) {
        if (transaction != null) {
            val transactionStatus = transaction.transaction?.transStatus
            // Statuses C, NC and A count as success. Any other status plays the failure segment
            // and finishes the activity after 2.5 seconds without a result. A null transaction
            // changes nothing, so the initial segment keeps playing.
            if (transactionStatus == TransStatusEnum.C.value || transactionStatus == TransStatusEnum.NC.value || transactionStatus == TransStatusEnum.A.value) {
                viewBinding.lottieTransactionApproved.setMinFrame(238)
                viewBinding.lottieTransactionApproved.setMaxFrame(365)
                viewBinding.lottieTransactionApproved.loop(false)
                // After 2.5 seconds the message and the finish button appear. The click stores the
                // response as a Serializable under transactionResponse, sets the success code and
                // closes the activity.
                lifecycleScope.launch {
                    delay(2500)
                    // The views are touched on the Main dispatcher from a fresh scope, which is
                    // separate from lifecycleScope.
                    CoroutineScope(Dispatchers.Main).launch {
                        viewBinding.txvSuccesCancelationMessage.visibility = View.VISIBLE
                        viewBinding.appCompatTextView2.visibility = View.VISIBLE
                        viewBinding.btnFinishCancelTransaction.visibility = View.VISIBLE
                        viewBinding.btnFinishCancelTransaction.setOnClickListener {
                            val extras = Bundle()
                            extras.putSerializable("transactionResponse", transaction)
                            val intent = Intent()
                            intent.putExtras(extras)
                            requireActivity().setResult(RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, intent)
                            requireActivity().finish()
                        }
                    }
                }
            } else {
                // The segment that takes effect is 424 to 613. Widening to 0 to 613 first keeps
                // the maximum at or above each new minimum, because the previous range may end at
                // 238 or 365.
                viewBinding.lottieTransactionApproved.setMinFrame(0)
                viewBinding.lottieTransactionApproved.setMaxFrame(613)
                viewBinding.lottieTransactionApproved.setMinFrame(424)
                viewBinding.lottieTransactionApproved.setMaxFrame(613)
                viewBinding.lottieTransactionApproved.loop(false)
                lifecycleScope.launch {
                    delay(2500)
                    requireActivity().finish()
                }
            }
        }
    }

    /**
     * The text shown is fixed regardless of the error string. The button closes the activity
     * without setting a result.
     */
    private fun onCancellationFail(cancellationFail: String) {
        // The maximum is set before the minimum, so the range never has a minimum above its
        // maximum, even starting from 0 to 238.
        viewBinding.lottieTransactionApproved.setMaxFrame(590)
        viewBinding.lottieTransactionApproved.setMinFrame(424)
        viewBinding.lottieTransactionApproved.loop(false)
        viewBinding.txvSuccesCancelationMessage.visibility= View.VISIBLE
        viewBinding.txvSuccesCancelationMessage.text = "La transacción no pudo ser cancelada"
        viewBinding.btnFinishCancelTransaction.visibility = View.VISIBLE
        viewBinding.btnFinishCancelTransaction.setOnClickListener {
            requireActivity().finish()
        }
    }

    // Retries once after a short wait only when no location is known at all yet.
    private suspend fun resolveLocationForCancellation(): Location? {
        // The retry depends on both the attempt and the fields. If the first attempt fails but the
        // listener has already set latitude, there is no retry: the method returns null and the
        // caller uses the fields.
        val firstAttempt = getLastLocation() ?: requestFreshLocation()
        // In the worst case one pass takes about 4.5 seconds, which is three enabled providers at
        // 1.5 seconds each. With the 1.5 second wait and a second pass, the whole method can take
        // about 10.5 seconds.
        val resolved = if (firstAttempt == null && latitude == null && longitude == null) {
            Log.e(TAG, "Cancellation location unavailable on first attempt, waiting for warm-up")
            delay(1500)
            getLastLocation() ?: requestFreshLocation()
        } else {
            firstAttempt
        }

        // A resolved fix overwrites anything the listener stored, so the intent and the fields
        // agree.
        if (resolved != null) {
            latitude = resolved.latitude
            longitude = resolved.longitude
            Log.e(
                TAG,
                "Cancellation location resolved lat=$latitude lon=$longitude provider=${resolved.provider} accuracy=${resolved.accuracy} time=${resolved.time}",
            )
        } else {
            Log.e(TAG, "Cancellation location still unavailable after retry")
        }
        return resolved
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestFreshLocation(): Location? {
        if (!hasLocationPermission()) {
            Log.e(TAG, "Cancellation requestFreshLocation skipped. hasPermission=false")
            return null
        }

        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
        ).filter { provider ->
            locationManager.isProviderEnabled(provider)
        }

        providers.forEach { provider ->
            Log.e(TAG, "Cancellation requesting fresh location from provider=$provider")
            val freshLocation = requestSingleUpdateLocation(locationManager, provider)
            if (freshLocation != null) {
                return freshLocation
            }
        }

        Log.e(TAG, "Cancellation fresh location failed for all providers")
        return null
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestSingleUpdateLocation(
        locationManager: LocationManager,
        provider: String,
    ): Location? {
        // On timeout the result is null and the coroutine is cancelled. invokeOnCancellation then
        // removes the listener, so no late callback stays registered.
        return withTimeoutOrNull(1500) {
            suspendCancellableCoroutine { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // The listener removes itself before resuming. The isActive check guards
                        // against the timeout having already cancelled the wait. An invalid fix
                        // resumes with null, so the next provider is tried.
                        runCatching { locationManager.removeUpdates(this) }
                        if (cont.isActive) {
                            Log.e(
                                TAG,
                                "Cancellation fresh location callback provider=$provider lat=${location.latitude} lon=${location.longitude} acc=${location.accuracy}",
                            )
                            cont.resume(if (isValidLocation(location)) location else null)
                        }
                    }

                    // A provider disabled mid-request ends this wait with null rather than waiting
                    // out the timeout.
                    override fun onProviderDisabled(provider: String) {
                        runCatching { locationManager.removeUpdates(this) }
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                }

                cont.invokeOnCancellation {
                    runCatching { locationManager.removeUpdates(listener) }
                }

                // requestSingleUpdate can throw SecurityException if permission is revoked, or
                // IllegalArgumentException for an unknown provider. Either way the wait resumes
                // with null and the next provider is tried.
                try {
                    @Suppress("DEPRECATION")
                    locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                } catch (_: SecurityException) {
                    Log.e(TAG, "Cancellation fresh location security exception provider=$provider")
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                } catch (_: IllegalArgumentException) {
                    Log.e(TAG, "Cancellation fresh location invalid provider=$provider")
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }
            }
        }
    }

    // Picks the most accurate recent location, or the most recent one when none is recent.
    @SuppressLint("MissingPermission")
    private fun getLastLocation(): Location? {
        if (!hasLocationPermission()) {
            Log.e(TAG, "Cancellation getLastLocation without permissions")
            return null
        }

        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are listed. A provider with no cached fix gets a single update
        // request on the main looper through the shared locationListener. Because this method can
        // run two or three times per cancellation, the listener may be registered several times.
        val providerLocations = locationManager.getProviders(true).mapNotNull { provider ->
            val location = runCatching {
                locationManager.getLastKnownLocation(provider)
            }.getOrNull()
            if (location == null) {
                Log.e(TAG, "Cancellation lastKnownLocation null for provider=$provider, requesting single update")
                runCatching {
                    @Suppress("DEPRECATION")
                    locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper())
                }
            } else {
                Log.e(
                    TAG,
                    "Cancellation lastKnownLocation provider=$provider lat=${location.latitude} lon=${location.longitude} acc=${location.accuracy} time=${location.time}",
                )
            }
            location
        }
        // Fixes at 0,0, fixes out of range and fixes without a usable accuracy are dropped before
        // ranking.
        val validLocations = providerLocations.filter { isValidLocation(it) }

        if (validLocations.isEmpty()) {
            Log.e(TAG, "Cancellation lastKnownLocation has no valid candidates")
            return null
        }

        // The limit is 2 minutes, or 120000 ms. Example: GPS at 10 m accuracy, 3 minutes old,
        // against network at 50 m, 30 seconds old, gives network, the only recent fix. If both
        // were over 2 minutes old, the newer one would win.
        val maxAgeMs = 2 * 60 * 1000L
        var bestCandidate: Location? = validLocations
            .filter { candidate -> locationAgeMs(candidate) <= maxAgeMs }
            .minWithOrNull(
                compareBy<Location> { candidate -> normalizedAccuracy(candidate) }
                    .thenBy { candidate -> locationAgeMs(candidate) },
            )

        if (bestCandidate == null) {
            bestCandidate = validLocations.minWithOrNull(
                compareBy<Location> { candidate -> locationAgeMs(candidate) }
                    .thenBy { candidate -> normalizedAccuracy(candidate) },
            )
        }

        Log.e(
            TAG,
            "Cancellation last location selected lat=${bestCandidate?.latitude} lon=${bestCandidate?.longitude} provider=${bestCandidate?.provider} acc=${bestCandidate?.accuracy}",
        )
        return bestCandidate
    }

    /**
     * Either fine or coarse permission is enough for the calls that follow.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * This is used for ranking cached fixes, for fresh callbacks and for the listener. A fix at
     * exactly 0,0 is treated as a missing fix.
     */
    fun isValidLocation(location: Location): Boolean {
        if (location.latitude == 0.0 && location.longitude == 0.0) return false
        if (location.latitude !in -90.0..90.0) return false
        if (location.longitude !in -180.0..180.0) return false
        if (normalizedAccuracy(location) == Float.MAX_VALUE) return false
        return true
    }

    /**
     * Missing or non-positive accuracy maps to Float.MAX_VALUE. Such a fix sorts last and also
     * fails isValidLocation.
     */
    private fun normalizedAccuracy(location: Location): Float {
        return if (location.hasAccuracy() && location.accuracy > 0f) location.accuracy else Float.MAX_VALUE
    }

    /**
     * abs makes a timestamp in the future count as old, so a skewed clock cannot make a fix look
     * fresh.
     */
    private fun locationAgeMs(location: Location): Long {
        return abs(System.currentTimeMillis() - location.time)
    }

    /**
     * This listener only updates the fields and never removes itself. Its writes can come in at
     * any point before or after the resolver finishes.
     */
    private val locationListener: LocationListener = LocationListener { location ->
        if (isValidLocation(location)) {
            latitude = location.latitude
            longitude = location.longitude
            Log.e(
                TAG,
                "Cancellation location fetched lat=$latitude lon=$longitude provider=${location.provider} accuracy=${location.accuracy} time=${location.time}",
            )
        } else {
            Log.e(TAG, "Cancellation location fetched but ignored as invalid")
        }
    }
}
