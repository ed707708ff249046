/*
 * Hosts the card transaction screen. Static starters pack payment arguments into an Intent and
 * launch this activity for a result. onCreate then hands those extras unchanged to
 * CardTransactionFragment. The four starters differ only in which IntegratorType they put in the
 * bundle, whether they carry an external ID or a description, and whether they add coupons or a
 * terminal transaction type. Two public methods let the hosted screen restyle the system bars, and
 * onStop finishes the activity, so it never resumes once it has been left.
 */
package com.fenlebex.wpos6.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.wpos6.R
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

@AndroidEntryPoint(AppCompatActivity::class)
class CardTransactionActivity : Hilt_CardTransactionActivity() {
    companion object {

        /**
         * Keys under which the starters store arguments. The whole extras bundle goes to
         * CardTransactionFragment.newInstance, so any reader must use these same strings.
         */
        const val ARG_AMOUNT = "arg.amount"
        const val ARG_TIP = "arg.tip"
        const val ARG_DESCRIPTION = "arg.entry.description"
        const val ARG_EXTERNAL_ID = "arg.externalId"
        const val ARG_VERSION_APP = "arg.version.app"
        const val ARG_PLATFORM = "arg.platform"
        const val ARG_ENTRY_MODES = "arg.entry.modes"
        const val ARG_INTEGRATOR_TYPE = "arg.integrator.type"
        const val ARG_TERMINAL_TRANS_TYPE = "arg.terminal.trans.type"
        const val LINKED_TRANSACTIONS = "extra.linked.transactions"
        const val ARG_COUPONS = "arg.coupons"

        /**
         * Result codes declared for callers to compare in onActivityResult.
         */
        const val RESULT_OK_VOUCHER = 1000
        const val RESULT_OK_REPORT = 999
        const val RESULT_OK_REFUND = 1001
        const val RESULT_PENDING_CONFIRMATION = 999
        var INTEGRATOR_TYPE: IntegratorType? = IntegratorType.FENLEBEX

        /**
         * Launch for an outside integrator: the bundle is marked IntegratorType.EXTERNAL and
         * carries externalId rather than a description. Amount and tip are stored as Serializable
         * BigDecimal, and entryMode defaults to EntryMode.ICC.value. A null externalId or null
         * coupons still adds its key, with a null value.
         */
        @JvmStatic
        fun startActivityForIntegrator(
            fromActivity: Activity,
            amount: BigDecimal,
            tip: BigDecimal,
            externalId: String? = null,
            versionApp: String,
            platform: String,
            entryMode: Int = EntryMode.ICC.value,
            coupons: ArrayList<String>? = null
        ) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_EXTERNAL_ID, externalId)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODES, entryMode)
                // The integrator type is fixed by the chosen starter and does not read the
                // companion INTEGRATOR_TYPE field.
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.EXTERNAL)
                putStringArrayList(ARG_COUPONS, coupons)
            }

            val intent = Intent(fromActivity, CardTransactionActivity::class.java)
                .apply {
                    putExtras(bundle)
                }

            fromActivity.apply {
                // All four starters use request code 200, so the caller's onActivityResult cannot
                // tell them apart by request code alone.
                startActivityForResult(intent, 200)
            }
        }

        /**
         * Launch for the app's own payments: the bundle is marked IntegratorType.FENLEBEX and
         * carries a description instead of an external ID.
         */
        @JvmStatic
        fun startActivityForFenlebex(
            fromActivity: Activity,
            amount: BigDecimal,
            tip: BigDecimal,
            description: String? = null,
            versionApp: String,
            platform: String,
            entryMode: Int = EntryMode.ICC.value,
            coupons: ArrayList<String>? = null
        ) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_DESCRIPTION, description)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODES, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.FENLEBEX)
                putStringArrayList(ARG_COUPONS, coupons)
            }

            val intent = Intent(fromActivity, CardTransactionActivity::class.java)
                .apply {
                    putExtras(bundle)
                }

            fromActivity.apply {
                startActivityForResult(intent, 200)
            }
        }

        /**
         * Differs from startActivityForFenlebex only by adding ARG_TERMINAL_TRANS_TYPE (AUTH by
         * default) and leaving out the coupons key. Both mark IntegratorType.FENLEBEX, so a reader
         * must check the other entries to tell a refund launch from a sale.
         */
        @JvmStatic
        fun startActivityForRefund(
            fromActivity: Activity,
            amount: BigDecimal,
            tip: BigDecimal,
            description: String? = null,
            versionApp: String,
            platform: String,
            entryMode: Int = EntryMode.ICC.value,
            terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH
        ) {

            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_DESCRIPTION, description)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODES, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.FENLEBEX)
                putSerializable(ARG_TERMINAL_TRANS_TYPE, terminalTransactionType)
            }

            val intent = Intent(fromActivity, CardTransactionActivity::class.java)
                .apply {
                    putExtras(bundle)
                }

            fromActivity.apply {
                startActivityForResult(intent, 200)
            }
        }

        /**
         * Same bundle shape as startActivityForIntegrator, but marked IntegratorType.KIOSK.
         */
        @JvmStatic
        fun startActivityForKiosk(
            fromActivity: Activity,
            amount: BigDecimal,
            tip: BigDecimal,
            externalId: String? = null,
            versionApp: String,
            platform: String,
            entryMode: Int = EntryMode.ICC.value,
            coupons: ArrayList<String>? = null
        ) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_EXTERNAL_ID, externalId)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODES, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.KIOSK)
                putStringArrayList(ARG_COUPONS, coupons)
            }

            val intent = Intent(fromActivity, CardTransactionActivity::class.java)
                .apply {
                    putExtras(bundle)
                }

            fromActivity.apply {
                startActivityForResult(intent, 200)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_transaction)

        // On recreation the fragment manager restores the existing fragment itself. Adding it
        // again here would stack a second copy, so the fragment is only created on a fresh start.
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    CardTransactionFragment.newInstance(
                        intent.extras
                    )
                ).commitNow()


        }

        // The callback is registered disabled, so back presses still reach the default handling
        // until something enables it.
        onBackPressedDispatcher.addCallback(this, false) {
        }
    }

    /**
     * Dark purple bars with light status icons. isAppearanceLightStatusBars = false keeps the
     * icons readable on the dark colour.
     */
    fun setPurpleStatusColor() {
        window.apply {
            // The flag is required for statusBarColor and navigationBarColor to be drawn by the
            // window.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@CardTransactionActivity, R.color.wp6_purplePrimary)
            navigationBarColor = ContextCompat.getColor(this@CardTransactionActivity, R.color.wp6_purplePrimary)
            WindowCompat.getInsetsController(this, decorView).apply {
                isAppearanceLightStatusBars = false
            }
        }
    }

    /**
     * Light background with dark status icons, set both through the legacy flag and through the
     * insets controller.
     */
    fun setWhiteStatusColor() {
        window.apply {
            // Plain assignment replaces every other systemUiVisibility flag on the decor view, not
            // just adding the light status bar flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            statusBarColor = ContextCompat.getColor(this@CardTransactionActivity, R.color.wp6_background_color)
            navigationBarColor = ContextCompat.getColor(this@CardTransactionActivity, R.color.transparent)
            WindowCompat.getInsetsController(this, decorView).apply {
                isAppearanceLightStatusBars = true
            }
        }
    }

    /**
     * Leaving the screen for any reason, such as the home button or another activity covering it,
     * ends the activity, so the transaction flow cannot be resumed later.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }


}
