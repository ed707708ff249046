/*
 * Opens a cancellation screen for one transaction. Callers start it for a result through a
 * companion starter, which packs the transaction, terminal and flags into intent extras. onCreate
 * reads those same extras back, falling back to empty strings and false, and passes them to
 * SimpleCancellationFragment, which fills the content container. The string keys written by the
 * starters and read in onCreate must stay identical, or the fragment silently receives the
 * defaults.
 */
package com.fenlebex.wpos6.simplecancellation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.ActivityCancellationsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class SimpleCancellationActivity : Hilt_SimpleCancellationActivity() {

    companion object {
        private const val ARG_TOKEN_LOGIN = "ARG_TOKEN_LOGIN"
        private const val FROM_PAYMENT_LINKS_V1 = "FROM_PAYMENT_LINKS_V1"
        /**
         * Request code passed to startActivityForResult, so the calling activity can match this
         * screen's result in onActivityResult.
         */
        const val REQUEST_CODE_CANCELLATION = 7711

        /**
         * Short starter that sends no token or V1 flag, so onCreate falls back to an empty
         * tokenLogin and fromPaymentLinksV1 false.
         */
        fun startActivity(
            fromActivity: Activity,
            transactionId: String,
            terminalId: String,
            fromPaymentLinks: Boolean = false,
        ) {
            Intent(fromActivity, SimpleCancellationActivity::class.java)
                .apply {
                    putExtra("ARG_TRANSACTION_ID", transactionId)
                    putExtra("ARG_TERMINAL_ID", terminalId)
                    putExtra("FROM_PAYMENT_LINKS", fromPaymentLinks)
                }.let {
                    fromActivity.startActivityForResult(it, REQUEST_CODE_CANCELLATION)
                }
        }

        /**
         * Full starter that also sends the login token and the V1 flag, under the companion's
         * private key constants.
         */
        fun startActivity(
            fromActivity: Activity,
            transactionId: String,
            terminalId: String,
            fromPaymentLinks: Boolean,
            token: String,
            fromPaymentLinksV1: Boolean,
        ) {
            Intent(fromActivity, SimpleCancellationActivity::class.java)
                .apply {
                    putExtra("ARG_TRANSACTION_ID", transactionId)
                    putExtra("ARG_TERMINAL_ID", terminalId)
                    putExtra("FROM_PAYMENT_LINKS", fromPaymentLinks)
                    putExtra(ARG_TOKEN_LOGIN, token)
                    putExtra(FROM_PAYMENT_LINKS_V1, fromPaymentLinksV1)
                }.let {
                    fromActivity.startActivityForResult(it, REQUEST_CODE_CANCELLATION)
                }
        }
    }

    lateinit var binding: ActivityCancellationsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCancellationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Builds the fragment only on a fresh start; after recreation the fragment manager
        // restores the existing one, and replacing it would drop its state.
        if (savedInstanceState == null) {
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.cancellationsContent,
                    SimpleCancellationFragment.newInstance(
                        this,
                        intent.extras?.getString("ARG_TRANSACTION_ID") ?: "",
                        terminalId = intent.extras?.getString("ARG_TERMINAL_ID") ?: "",
                        fromPaymentLinks = intent.extras?.getBoolean("FROM_PAYMENT_LINKS") ?: false,
                        token = intent.extras?.getString(ARG_TOKEN_LOGIN) ?: "",
                        fromPaymentLinksV1 = intent.extras?.getBoolean(FROM_PAYMENT_LINKS_V1) ?: false
                    ),
                )
                .commitNow()
        }

        // Back navigation is blocked while this screen is shown
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Do nothing
                }
            },
        )
    }
}
