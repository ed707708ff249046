/*
 * A terminal as the payment backend knows it: the store and branch it is assigned to and, once it
 * has registered, its API key and the branch's months-without-interest (MSI) settings.
 */
package com.fenlebex.repository.io.devices

import com.fenlebex.android.repository.database.entities.MsiConfig

/** apiKey is set only in the reply to the registration; msiConfig only when the branch offers plans. */
data class DeviceRegistration(
    val serialNumber: String?,
    val storeId: Long,
    val storeBranchId: Long,
    val storeName: String?,
    val apiKey: String?,
    val msiConfig: MsiConfig?
)
