/*
 * Shows the failed-refund result screen and lets the user retry the card transaction. onCreate
 * reads the error code from the argument bundle. onCreateView inflates the shared result layout.
 * onViewCreated fills the title, result, description and button text from that code and hides the
 * amount and cancel views. onStart plays the failure animation. Retry replaces the container with
 * a CardTransactionFragment built from the same arguments.
 */
package com.fenlebex.wpos6.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.FragmentResultTransactionBinding

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class ResultRefundFragment : Hilt_ResultRefundFragment() {

    /**
     * Stays -1 when no code is passed; -1 matches no branch below, so the description is left
     * empty.
     */
    private var errorCode: Int = -1
    @Inject lateinit var repository: StoreConfigRepository
    private lateinit var binding: FragmentResultTransactionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            errorCode = it.getInt(ARG_ERROR_CODE, -1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentResultTransactionBinding.inflate(inflater, container, false)
        (requireActivity() as? CardTransactionActivity)?.setWhiteStatusColor()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.text = getString(R.string.refund_request)
        binding.tvResult.text = getTitleMessage()
        binding.tvResultDescription.text = getErrorMessage()
        binding.llAmount.visibility = View.GONE
        binding.btnAction.text = getButtonMessage()
        binding.btnAction.setOnClickListener { startCardTransaction() }
        binding.btnCancel.visibility = View.GONE
    }

    private fun startCardTransaction() {
        // commitNow runs the replacement synchronously, before the click handler returns.
        requireActivity().supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            // requireArguments throws if no bundle is set; newInstance always sets one. The
            // original bundle is forwarded, so the retry starts with the same inputs.
            replace(R.id.container, CardTransactionFragment.newInstance(requireArguments()))
        }.commitNow()
    }

    override fun onStart() {
        super.onStart()
        // The animation is set here, not in onViewCreated, so it replays each time the fragment
        // starts again.
        binding.lottieTransactionResult.visibility = View.VISIBLE
        binding.lottieTransactionResult.setAnimation(R.raw.wp6_failed)
        binding.lottieTransactionResult.playAnimation()
        binding.lottieTransactionResult.scaleX = 0.75f
        binding.lottieTransactionResult.scaleY = 0.75f
    }

    /**
     * Every code, including -1, yields the timeout title.
     */
    private fun getTitleMessage() = when (errorCode) {
        else -> getString(R.string.timeout)
    }

    private fun getErrorMessage() =
        when (errorCode) {
            // Only code 13 gets a description; for example, 92 leaves the text empty.
            13 -> getString(R.string.refund_timeout)
            else -> ""
        }

    private fun getButtonMessage() =
        when (errorCode) {
            else -> getString(R.string.wpos6_retry)
        }

    companion object {
        @JvmStatic
        fun newInstance(
            args: Bundle
        ): ResultRefundFragment {
            return ResultRefundFragment().apply {
                arguments = args
            }
        }
    }

}
