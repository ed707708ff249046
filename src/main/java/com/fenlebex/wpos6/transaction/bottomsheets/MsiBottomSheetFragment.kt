/*
 * Lets the user pick a 3-, 6-, 9-, 12- or 18-month promotion for a payment amount, or no
 * promotion, and passes the choice to a callback supplied by the caller. newInstance packs the
 * model and amount into the arguments, and onCreateView reads them back. onViewCreated then loads
 * the store configuration in a coroutine and enables each option card only when both the model and
 * the store allow that term. Tapping an enabled card highlights it, records its promotion and
 * enables the pay button; either button passes a promotion to the callback and closes the sheet.
 * The callback must be set through setContinueActionButton before either button is tapped.
 */
package com.fenlebex.wpos6.transaction.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.BottomSheetMsiBinding
import com.fenlebex.wpos6.model.MsiModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject
import kotlin.properties.Delegates

// Bundle keys that newInstance writes and getArgs reads.
const val ARG_MSI_MODEL = "argMsiModel"

const val ARG_TOTAL = "argTotal"

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class MsiBottomSheetFragment : Hilt_MsiBottomSheetFragment() {

    /**
     * The backing binding is non-null only between onCreateView and onDestroyView, and reading
     * binding outside that window throws.
     */
    private var _binding: BottomSheetMsiBinding? = null
    private val binding get() = _binding!!

    private var msiModel: MsiModel? = null
    /**
     * getArgs must assign this before anything reads it, because an earlier read throws.
     */
    private var amount: Double by Delegates.notNull()
    /**
     * The pay button passes this value; it starts as A_NORMAL and a card's click replaces it.
     */
    private var promotion: Promotion = Promotion.A_NORMAL

    @Inject
    lateinit var storeConfigRepository: StoreConfigRepository

    private lateinit var continueActionButton: (Promotion) -> Unit

    /**
     * Holds the highlighted card so its stroke can be reset when another card is chosen; it is
     * null until the first tap.
     */
    private var currentCardSelected: MaterialCardView? = null

    companion object {
        /**
         * The inputs go into the arguments bundle, which the framework restores when it recreates
         * the fragment, rather than into constructor parameters.
         */
        fun newInstance(msiModel: MsiModel, amount: Double): MsiBottomSheetFragment {
            return MsiBottomSheetFragment().apply {
                val args = Bundle()
                args.putParcelable(ARG_MSI_MODEL, msiModel)
                args.putDouble(ARG_TOTAL, amount)
                arguments = args
            }
        }
    }

    init {
        // Blocks closing by back press or outside tap, so the sheet closes only through its two
        // buttons.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The arguments are read here so that amount is set before onViewCreated uses it.
        getArgs()
        _binding = BottomSheetMsiBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun getArgs() {
        msiModel = arguments?.getParcelable(ARG_MSI_MODEL)
        // Bundle.getDouble returns 0.0 for an absent key, so this line fails only when there is no
        // bundle.
        amount = arguments?.getDouble(ARG_TOTAL)!!
    }

    fun setContinueActionButton(f: (Promotion) -> Unit) {
        continueActionButton = f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The lookup runs in the fragment's lifecycle scope, so the cards are enabled after the
        // view appears.
        lifecycleScope.launch {
            val storeMsiConfig = storeConfigRepository.getMsiConfig()
            msiModel?.let { msi ->
                if (msi.is3MsiValid(amount) && storeMsiConfig?.is3MonthsEnable() == true) {
                    setMsiEnableCardView(
                        binding.cv3msi,
                        binding.tv3msi,
                        binding.tv3msiAmount,
                        getString(R.string.msi_formatter, amountFormat(amount / 3))
                    ) { promotion = Promotion.A_3MSI }
                }
                if (msi.is6MsiValid(amount) && storeMsiConfig?.is6MonthsEnable() == true) {
                    setMsiEnableCardView(
                        binding.cv6msi,
                        binding.tv6msi,
                        binding.tv6msiAmount,
                        getString(R.string.msi_formatter, amountFormat(amount / 6))
                    ) { promotion = Promotion.A_6MSI }
                }
                if (msi.is9MsiValid(amount) && storeMsiConfig?.is9MonthsEnable() == true) {
                    setMsiEnableCardView(
                        binding.cv9msi,
                        binding.tv9msi,
                        binding.tv9msiAmount,
                        getString(R.string.msi_formatter, amountFormat(amount / 9))
                    ) { promotion = Promotion.A_9MSI }
                }
                if (msi.is12MsiValid(amount) && storeMsiConfig?.is12MonthsEnable() == true) {
                    setMsiEnableCardView(
                        binding.cv12msi,
                        binding.tv12msi,
                        binding.tv12msiAmount,
                        getString(R.string.msi_formatter, amountFormat(amount / 12))
                    ) { promotion = Promotion.A_12MSI }
                }
                if (msi.is18MsiValid(amount) && storeMsiConfig?.is18MonthsEnable() == true) {
                    setMsiEnableCardView(
                        binding.cv18msi,
                        binding.tv18msi,
                        binding.tv18msiAmount,
                        getString(R.string.msi_formatter, amountFormat(amount / 18))
                    ) { promotion = Promotion.A_18MSI }
                }
            }
        }

        binding.btnNoPromotion.setOnClickListener {
            continueActionButton.invoke(Promotion.A_NORMAL)
            dismiss()
        }

        // The button stays disabled until a card is tapped, so before that only btnNoPromotion can
        // continue.
        binding.btnPayWithPromotion.isEnabled = false
        binding.btnPayWithPromotion.setOnClickListener {
            continueActionButton.invoke(promotion)
            dismiss()
        }

        (dialog as? BottomSheetDialog)?.behavior.apply {
            // Sizes the sheet to its content and opens it fully expanded; this is skipped when the
            // dialog is not a BottomSheetDialog.
            this?.isFitToContents = true
            this?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Styles a card as available and shows its per-month amount. Cards not passed here never get a
     * click listener, so they cannot be selected.
     */
    private fun setMsiEnableCardView(
        cardView: MaterialCardView,
        msiMonths: TextView,
        msiValue: TextView,
        msiAmount: String,
        onClick: () -> Unit
    ) {
        with(cardView) {
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
        msiMonths.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        )
        msiValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_panther))
        msiValue.text = msiAmount
        cardView.setOnClickListener {
            // Moves the highlight stroke from the previous card to this one, so only one card
            // appears selected.
            currentCardSelected?.strokeColor = ContextCompat.getColor(requireContext(), R.color.solitude_color)
            cardView.strokeColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
            currentCardSelected = cardView
            binding.btnPayWithPromotion.isEnabled = true
            onClick.invoke()
        }
    }

    private fun amountFormat(amount: Double?): String {
        // The dollar sign is literal, with grouping and two decimals in the default locale, so
        // 1234.5 becomes "$1,234.50" and null gives "$0.00".
        return String.format("$%,.2f", amount ?: 0.0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view is not kept in memory.
        _binding = null
    }
}
