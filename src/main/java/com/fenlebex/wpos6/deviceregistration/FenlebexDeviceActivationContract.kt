/*
 * Lets callers launch FenlebexDeviceActivationActivity through the Activity Result API with a
 * MerchantConfirmationPolicy and get back a DeviceActivationResult. The policy travels as its enum
 * name. The result is read back from the parcelable extra the activity sets. When no result extra
 * comes back, parseResult builds a Failure whose code depends on the result code.
 */
package com.fenlebex.wpos6.deviceregistration

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.IntentCompat

import com.fenlebex.commons.deviceregistration.DeviceActivationError
import com.fenlebex.commons.deviceregistration.DeviceActivationErrorCode
import com.fenlebex.commons.deviceregistration.DeviceActivationResult
import com.fenlebex.commons.deviceregistration.MerchantConfirmationPolicy

class FenlebexDeviceActivationContract :
    ActivityResultContract<MerchantConfirmationPolicy, DeviceActivationResult>() {

    override fun createIntent(context: Context, input: MerchantConfirmationPolicy): Intent {
        return Intent(context, FenlebexDeviceActivationActivity::class.java).apply {
            // This sends the enum name string, which the activity turns back into a policy with
            // MerchantConfirmationPolicy.fromValue.
            putExtra(FenlebexDeviceActivationActivity.EXTRA_MERCHANT_CONFIRMATION_POLICY, input.name)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): DeviceActivationResult {
        // For example, if the activity closes before setting a result, the intent is null and the
        // code is RESULT_CANCELED. That gives Failure(USER_CANCELLED).
        return intent?.let {
            IntentCompat.getParcelableExtra(
                it,
                FenlebexDeviceActivationActivity.EXTRA_RESULT,
                DeviceActivationResult::class.java
            )
        } ?: DeviceActivationResult.Failure(
            DeviceActivationError(
                when (resultCode) {
                    // RESULT_OK with no result payload is still treated as a failure, with code
                    // UNKNOWN.
                    RESULT_OK -> DeviceActivationErrorCode.UNKNOWN
                    RESULT_CANCELED -> DeviceActivationErrorCode.USER_CANCELLED
                    else -> DeviceActivationErrorCode.UNKNOWN
                }
            )
        )
    }
}
