/*
 * How a point-of-sale app opens a terminal's card transaction screen: each terminal library
 * implements it, and the result comes back to the caller's onActivityResult under its request code.
 */
package com.fenlebex.commons.contract.transactional

import android.app.Activity

interface CardTransactionLauncher {
    fun startCardTransaction(fromActivity: Activity, args: CardTransactionArgs, requestCode: Int)
}
