/*
 * Opens the WPOS6 card transaction screen. It copies each CardTransactionArgs field into extras
 * under fixed "arg.*" keys and starts CardTransactionActivity for a result under the caller's
 * request code. The result comes back to fromActivity's onActivityResult with that request code.
 * CardTransactionActivity must read the same keys. The entry modes are sent as one int bitmask,
 * not as a set.
 */
package com.fenlebex.wpos6

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.commons.contract.transactional.CardTransactionLauncher
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.wpos6.transaction.CardTransactionActivity

class Wpos6CardTransactionLauncher: CardTransactionLauncher {

    override fun startCardTransaction(fromActivity: Activity, args: CardTransactionArgs, requestCode: Int) {
        val intent = Intent(fromActivity, CardTransactionActivity::class.java)
        val extras = Bundle().apply {
            putSerializable("arg.amount", args.amount)
            putSerializable("arg.tip", args.tip)
            putSerializable("arg.entry.description", args.description)
            putSerializable("arg.externalId", args.externalId)
            putSerializable("arg.version.app", args.versionApp)
            putSerializable("arg.platform", args.platform)
            // For example, {ICC, NFC} gives 1 or 2 = 3, {MAG} gives 4, and an empty set gives 0.
            putInt("arg.entry.modes", args.entryModes.toWposEntryModes())
            putSerializable("arg.integrator.type", args.integratorType)
            putSerializable("arg.terminal.trans.type", args.terminalTransactionType)
            putStringArrayList("arg.coupons", args.coupons)
        }
        intent.putExtras(extras)
        fromActivity.startActivityForResult(intent, requestCode)
    }

    // Combines the entry modes into the terminal's bit flags (ICC = 1, NFC = 2, MAG = 4)
    private fun Set<EntryMode>.toWposEntryModes(): Int {
        var wposEntryModes = 0
        forEach {
            // The when is an expression over the enum, so it must cover every EntryMode. Adding a
            // new mode breaks compilation until it gets a bit here.
            wposEntryModes = wposEntryModes or when (it) {
                EntryMode.MAG -> 4
                EntryMode.ICC -> 1
                EntryMode.NFC -> 2
            }
        }
        return wposEntryModes
    }
}
