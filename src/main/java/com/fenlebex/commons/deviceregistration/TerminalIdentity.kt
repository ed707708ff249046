/*
 * The terminal's identity for device registration, and where the activation screen gets it: its
 * activity is a TerminalIdentityProviderOwner whose provider asks the terminal for it.
 */
package com.fenlebex.commons.deviceregistration

/** value is the terminal's serial number, never blank. */
data class TerminalIdentity(val value: String, val provider: TerminalProvider)

enum class TerminalProvider {
    WISEASY
}

/** Why a provider could not give the identity; code becomes the activation's error code. */
class TerminalIdentityException(
    val code: DeviceActivationErrorCode,
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause)

interface TerminalIdentityProvider {
    /**
     * The identity, or a failure holding a TerminalIdentityException. The owner may close a
     * pending request, which then ends with a CancellationException.
     */
    suspend fun obtainTerminalIdentity(): Result<TerminalIdentity>
}

interface TerminalIdentityProviderOwner {
    val terminalIdentityProvider: TerminalIdentityProvider
}
