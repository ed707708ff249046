/*
 * The store's settings on this terminal: whether MSI plans or tips are offered, whether an
 * external pinpad takes part, further optional flags, and the MSI plans themselves. The device
 * keeps one row of it.
 */
package com.fenlebex.android.repository.database.entities

data class StoreConfig(
    val isMsiEnable: Boolean,
    val isTipsEnable: Boolean,
    val isPinpadEnable: Boolean? = null,
    val isCashBackEnable: Boolean? = null,
    val isCouponsEnable: Boolean? = null,
    val isSignatureEnable: Boolean? = null,
    val msiConfig: MsiConfig? = null
)
