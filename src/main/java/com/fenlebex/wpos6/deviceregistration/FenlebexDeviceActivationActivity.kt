/*
 * Hosts DeviceActivationFragment and hands back its outcome as this activity's result. The
 * merchant confirmation policy arrives as a string extra and is passed to the fragment. The
 * activity implements TerminalIdentityProviderOwner, so the fragment can get a terminal identity
 * provider that is built on first use and closed in onDestroy. When the fragment posts its result
 * bundle, finishWithResult maps it to RESULT_OK or RESULT_CANCELED and attaches the parcelable
 * result. The activity then finishes.
 */
package com.fenlebex.wpos6.deviceregistration

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat

import com.fenlebex.commons.deviceregistration.DeviceActivationError
import com.fenlebex.commons.deviceregistration.DeviceActivationErrorCode
import com.fenlebex.commons.deviceregistration.DeviceActivationFragment
import com.fenlebex.commons.deviceregistration.DeviceActivationResult
import com.fenlebex.commons.deviceregistration.MerchantConfirmationPolicy
import com.fenlebex.commons.deviceregistration.TerminalIdentityProvider
import com.fenlebex.commons.deviceregistration.TerminalIdentityProviderOwner
import com.fenlebex.wpos6.R

class FenlebexDeviceActivationActivity : AppCompatActivity(), TerminalIdentityProviderOwner {

    /**
     * This is kept as a Lazy object rather than a delegate so onDestroy can check isInitialized.
     * NONE does no locking, so the provider must only be touched from one thread.
     */
    private val providerDelegate = lazy(LazyThreadSafetyMode.NONE) {
        WiseasyTerminalIdentityProvider(applicationContext)
    }

    /**
     * This flag ensures a result is set and finish is called at most once, even if the listener
     * fires again.
     */
    private var resultDelivered = false

    private val merchantConfirmationPolicy: MerchantConfirmationPolicy by lazy(LazyThreadSafetyMode.NONE) {
        MerchantConfirmationPolicy.fromValue(
            intent.getStringExtra(EXTRA_MERCHANT_CONFIRMATION_POLICY)
        )
    }

    override val terminalIdentityProvider: TerminalIdentityProvider
        get() = providerDelegate.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fenlebex_device_activation)

        // The request key must match the one the fragment uses when it sets its result. The
        // listener is tied to this activity's lifecycle.
        supportFragmentManager.setFragmentResultListener(
            "com.fenlebex.commons.deviceregistration.result.REQUEST",
            this
        ) { _, bundle ->
            val result = bundle.getParcelableResult()
            finishWithResult(result)
        }

        // After recreation, the fragment manager restores the existing fragment. Replacing it
        // again would restart the activation flow.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fenlebex_device_activation_container,
                    DeviceActivationFragment.newInstance(merchantConfirmationPolicy)
                )
                .commit()
        }
    }

    override fun onDestroy() {
        // This check avoids building a provider only to close it.
        if (providerDelegate.isInitialized()) {
            providerDelegate.value.close()
        }
        super.onDestroy()
    }

    private fun finishWithResult(result: DeviceActivationResult) {
        if (resultDelivered) {
            return
        }
        resultDelivered = true

        // Success maps to RESULT_OK and Failure maps to RESULT_CANCELED. The result object goes
        // with either code.
        val resultCode = when (result) {
            is DeviceActivationResult.Success -> RESULT_OK
            is DeviceActivationResult.Failure -> RESULT_CANCELED
        }

        setResult(
            resultCode,
            Intent().putExtra(EXTRA_RESULT, result)
        )
        finish()
    }

    /**
     * If the data key is missing or holds another type, the result becomes a Failure with code
     * UNKNOWN, so a result is always delivered.
     */
    private fun Bundle.getParcelableResult(): DeviceActivationResult {
        return BundleCompat.getParcelable(
            this,
            "com.fenlebex.commons.deviceregistration.result.DATA",
            DeviceActivationResult::class.java
        ) ?: DeviceActivationResult.Failure(
            error = DeviceActivationError(DeviceActivationErrorCode.UNKNOWN)
        )
    }

    companion object {
        const val EXTRA_RESULT = "com.fenlebex.wpos6.deviceregistration.extra.ACTIVATION_RESULT"
        const val EXTRA_MERCHANT_CONFIRMATION_POLICY =
            "com.fenlebex.wpos6.deviceregistration.extra.MERCHANT_CONFIRMATION_POLICY"
    }
}
