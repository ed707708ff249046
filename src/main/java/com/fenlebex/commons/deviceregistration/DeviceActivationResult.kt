/*
 * The outcome of a terminal activation, handed from DeviceActivationFragment to its activity and
 * from there to the caller: Success, or Failure with an error that says why.
 */
package com.fenlebex.commons.deviceregistration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class DeviceActivationResult : Parcelable {

    /** The terminal is registered and its store credentials are saved on the device. */
    @Parcelize
    data object Success : DeviceActivationResult()

    @Parcelize
    data class Failure(val error: DeviceActivationError) : DeviceActivationResult()
}

/** message is the detail, when there is one: the SDK's error or the backend's refusal. */
@Parcelize
data class DeviceActivationError(
    val code: DeviceActivationErrorCode,
    val message: String? = null
) : Parcelable

enum class DeviceActivationErrorCode {
    UNKNOWN,
    USER_CANCELLED,
    TERMINAL_CONNECTION_FAILED,
    TERMINAL_ID_UNAVAILABLE,

    /** The backend refused the terminal, for example one it doesn't know or already registered. */
    REGISTRATION_REFUSED,

    /** The backend could not be reached, or its reply could not be read. */
    BACKEND_UNREACHABLE
}
