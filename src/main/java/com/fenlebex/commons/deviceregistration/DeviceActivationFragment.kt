/*
 * The terminal activation screen. It takes the terminal's identity from its activity, registers
 * the terminal with the payment backend (after the merchant confirms the store, when the policy
 * asks for it), saves the store credentials and MSI settings the registration gives, and posts its
 * DeviceActivationResult once, as a fragment result the activity listens for.
 */
package com.fenlebex.commons.deviceregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.fenlebex.repository.io.devices.DeviceRegistration
import com.fenlebex.repository.servicies.devices.DeviceRefusedException
import com.fenlebex.repository.servicies.devices.DevicesServiceImpl
import com.fenlebex.wpos6.FenlebexDataStore
import com.fenlebex.wpos6.FenlebexPos
import com.fenlebex.wpos6.R

import java.io.IOException

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

class DeviceActivationFragment : Fragment() {

    private val policy: MerchantConfirmationPolicy
        get() = MerchantConfirmationPolicy.fromValue(requireArguments().getString(ARG_POLICY))

    /** Kept across re-creation, so the result is posted at most once. */
    private var resultPosted = false
    private var activation: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultPosted = savedInstanceState?.getBoolean(STATE_RESULT_POSTED) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_activation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Leaving, by the cancel button or back, ends the activation with USER_CANCELLED.
        view.findViewById<View>(R.id.device_activation_cancel).setOnClickListener { cancel() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { cancel() }
        if (!resultPosted) {
            activation = viewLifecycleOwner.lifecycleScope.launch { activate(view) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_RESULT_POSTED, resultPosted)
    }

    /**
     * The provider's CancellationException (the activity closed it) is not caught: the activation
     * then ends with no result of its own.
     */
    private suspend fun activate(view: View) {
        val identity = (requireActivity() as TerminalIdentityProviderOwner).terminalIdentityProvider
            .obtainTerminalIdentity()
            .getOrElse { error ->
                val code = (error as? TerminalIdentityException)?.code ?: DeviceActivationErrorCode.UNKNOWN
                return post(DeviceActivationResult.Failure(DeviceActivationError(code, error.message)))
            }
        val result = try {
            if (policy == MerchantConfirmationPolicy.REQUIRED) {
                awaitConfirmation(view, DevicesServiceImpl.INSTANCE.getDevice(identity.value))
            }
            val registration = DevicesServiceImpl.INSTANCE.registerDevice(identity.value)
            val apiKey = registration.apiKey ?: throw IOException("The registration reply has no API key")
            FenlebexDataStore.getInstance(requireContext()).run {
                saveCredentials(registration.storeId, registration.storeBranchId, apiKey)
                // No MSI settings in the reply saves every plan off, with tips.
                saveMsiConfig(registration.msiConfig)
            }
            // The backend calls from now on carry the new key, even if the terminal has started.
            FenlebexPos.Builder().setApiKey(apiKey)
            DeviceActivationResult.Success
        } catch (refusal: DeviceRefusedException) {
            failure(DeviceActivationErrorCode.REGISTRATION_REFUSED, refusal.error.message)
        } catch (error: IOException) {
            failure(DeviceActivationErrorCode.BACKEND_UNREACHABLE, error.message)
        }
        post(result)
    }

    /** Shows the store the terminal is assigned to and returns once the merchant confirms it. */
    private suspend fun awaitConfirmation(view: View, device: DeviceRegistration) {
        val progress = view.findViewById<View>(R.id.device_activation_progress)
        val message = view.findViewById<TextView>(R.id.device_activation_message)
        val confirm = view.findViewById<View>(R.id.device_activation_confirm)
        progress.visibility = View.GONE
        message.text = getString(
            R.string.device_activation_confirm_store, device.storeName, device.storeId, device.storeBranchId
        )
        confirm.visibility = View.VISIBLE
        suspendCancellableCoroutine { continuation ->
            confirm.setOnClickListener {
                confirm.setOnClickListener(null)
                confirm.visibility = View.GONE
                progress.visibility = View.VISIBLE
                message.setText(R.string.device_activation_in_progress)
                continuation.resume(Unit)
            }
        }
    }

    private fun cancel() {
        activation?.cancel()
        post(failure(DeviceActivationErrorCode.USER_CANCELLED, null))
    }

    private fun failure(code: DeviceActivationErrorCode, message: String?) =
        DeviceActivationResult.Failure(DeviceActivationError(code, message))

    private fun post(result: DeviceActivationResult) {
        if (resultPosted) return
        resultPosted = true
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(DATA_KEY to result))
    }

    companion object {
        private const val REQUEST_KEY = "com.fenlebex.commons.deviceregistration.result.REQUEST"
        private const val DATA_KEY = "com.fenlebex.commons.deviceregistration.result.DATA"
        private const val ARG_POLICY = "com.fenlebex.commons.deviceregistration.arg.POLICY"
        private const val STATE_RESULT_POSTED = "com.fenlebex.commons.deviceregistration.state.RESULT_POSTED"

        fun newInstance(policy: MerchantConfirmationPolicy): Fragment =
            DeviceActivationFragment().apply { arguments = bundleOf(ARG_POLICY to policy.name) }
    }
}
