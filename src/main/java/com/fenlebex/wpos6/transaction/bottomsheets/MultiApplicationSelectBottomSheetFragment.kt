/*
 * Shows a bottom sheet listing candidate card applications, each passed in as a hex-encoded TLV
 * string, and hands the chosen one to a callback supplied by the caller. newInstance stores the
 * strings in the fragment arguments, and onViewCreated reads them back into the list that the
 * adapter displays. The adapter tracks one selected row, and getAppLable builds each row's label
 * from the 84, 50 and 9F12 tags. setContinueActionButton must be called before Continue is
 * pressed.
 */
package com.fenlebex.wpos6.transaction.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.BottomSheetMultiApplicationSelectBinding
import com.fenlebex.wpos6.databinding.BottomSheetMultiApplicationSelectItemBinding
import com.fenlebex.wpos6.utils.Convection
import com.fenlebex.wpos6.utils.TLV
import com.fenlebex.wpos6.utils.TLVList

// The bundle key shared by the fragment's argument writer and reader.
const val ARG_CANDIDATE_APP_DATA_TLV_LIST = "candidateAppDataTlvList"

class MultiApplicationSelectBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * This is lateinit, so pressing Continue before setContinueActionButton has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var continueActionButton: (String, Int) -> Unit

    init {
        // The sheet cannot be dismissed by a back press or a tap outside, so Continue is the only
        // way out.
        isCancelable = false
    }

    companion object {
        fun newInstance(candidateAppDataTlvList: List<String>): MultiApplicationSelectBottomSheetFragment {
            val fragment = MultiApplicationSelectBottomSheetFragment()
            val args = Bundle()
            // The list is stored as an ArrayList because that is the type a Bundle holds, and the
            // arguments survive fragment recreation.
            args.putStringArrayList(ARG_CANDIDATE_APP_DATA_TLV_LIST, ArrayList(candidateAppDataTlvList))
            fragment.arguments = args
            return fragment
        }
    }
    private lateinit var candidateAppDataTlvList: ArrayList<String>
    private var multiAdapter: ApplicationAdapter? = null
    private var _binding: BottomSheetMultiApplicationSelectBinding? = null
    /**
     * The binding is only valid between onCreateView and onDestroyView; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetMultiApplicationSelectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the arguments are absent, so the fragment must be created through
        // newInstance.
        candidateAppDataTlvList = arguments?.getStringArrayList(ARG_CANDIDATE_APP_DATA_TLV_LIST) as ArrayList<String>

        multiAdapter = ApplicationAdapter(this.candidateAppDataTlvList)
        binding.list.layoutManager = LinearLayoutManager(binding.list.context)
        binding.list.adapter = multiAdapter
        binding.btnContinue.setOnClickListener {
            // selectedPosition stays NO_POSITION (-1) until a card is tapped, so earlier presses
            // do nothing. Tapping the second card and then Continue calls the callback with
            // (list[1], 1).
            if (multiAdapter?.selectedPosition != RecyclerView.NO_POSITION) {
                continueActionButton(
                    candidateAppDataTlvList[multiAdapter!!.selectedPosition],
                    multiAdapter!!.selectedPosition
                )
            }
        }
    }

    fun setContinueActionButton(f: (String, Int) -> Unit) {
        continueActionButton = f
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The row click handler reaches btnContinue through _binding?, so a click arriving after
        // this point is ignored.
        _binding = null
    }

    private inner class ApplicationAdapter(private val candidateAppDataTlvList: List<String>) :
        RecyclerView.Adapter<ApplicationAdapter.ViewHolder>() {

        /**
         * These three fields are shared by all rows. Keeping references to the checked views lets
         * the previous selection be cleared without rebinding.
         */
        var selectedPosition = RecyclerView.NO_POSITION
        var checkedRadioButton: CompoundButton? = null
        var selectedCard: MaterialCardView? = null
        inner class ViewHolder(val binding: BottomSheetMultiApplicationSelectItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(position: Int) {
                // The label is lowercased and each space-separated word is capitalised, so "VISA
                // CREDIT" becomes "Visa Credit". A null label leaves the text empty.
                binding.text.text =
                    getAppLable(candidateAppDataTlvList[position])?.lowercase()
                        ?.split(' ')
                        ?.joinToString(" ") { word ->
                            word.replaceFirstChar { it.uppercaseChar() }
                        }
                        ?.replaceFirstChar { it.titlecase() }
                // A recycled row shows its own selection, and the selected row's views become the
                // ones that the next click clears.
                val isSelected = position == selectedPosition
                binding.radioButton.isChecked = isSelected
                binding.cv.strokeColor = ContextCompat.getColor(
                    requireContext(),
                    if (isSelected) R.color.royal_blue else R.color.solitude_color
                )
                if (isSelected) {
                    selectedCard = binding.cv
                    checkedRadioButton = binding.radioButton
                }
                binding.cv.setOnClickListener {
                    // uncheck the previously checked radiobtn
                    if (selectedPosition != position) {
                        selectedCard?.strokeColor = ContextCompat.getColor(
                            requireContext(),
                            R.color.solitude_color
                        )
                        checkedRadioButton?.isChecked = false
                    }
                    // update the color of the MaterialCardView to reflect selection
                    binding.cv.strokeColor = ContextCompat.getColor(
                        requireContext(),
                        R.color.royal_blue
                    )
                    // The card's radio button and stroke colour are updated together so that the
                    // two stay in step.
                    binding.radioButton.isChecked = true
                    selectedCard = binding.cv
                    checkedRadioButton = binding.radioButton

                    selectedPosition = position
                    // The Continue button becomes enabled only after the first selection.
                    _binding?.btnContinue?.isEnabled = true
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = BottomSheetMultiApplicationSelectItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun getItemCount(): Int {
            return candidateAppDataTlvList.size
        }

    }

    /*
        * application label tags
        50: Visible application label
        84: Application label when 50 not present
        9F12: Qualified application label
    */
    private fun getAppLable(candidateAppDataTlv: String): String? {
        // Later matches override earlier ones. The order is 84 in 61, then 50 in 61, then, inside
        // 6F, 9F12 when 9F11 is 1 (which returns at once), then 84 in 6F, then 50 in A5. For
        // example, 61 holding 84 and 50 "VISA" yields "VISA".
        var appLable: String? = null
        val appTlv = Convection.hexString2Bytes(candidateAppDataTlv)
        // The record is parsed from offset 0, and the value of that outer tag is treated as the 61
        // template's contents.
        val tlv61 = TLV.fromRawData(appTlv, 0)
        val tlvList61 = TLVList.fromBinary(tlv61?.bytesValue)

        // if (84 Present) -> applLable == 84Value; else
        appLable = ""
        // Tag 84 is shown as hex digits, while 50 and 9F12 are decoded as UTF-8 text.
        tlvList61.getTLV("84")?.let { appLable = Convection.byte2HexStr(it.bytesValue) }

        // if (50 Present) -> applLable == 50Value; else
        tlvList61.getTLV("50")?.let { appLable = it.bytesValue?.let { bytes -> String(bytes, Charsets.UTF_8) } }

        // if 6F present, look inside its A5 template
        tlvList61.getTLV("6F")?.let {
            val tlvList6F = TLVList.fromBinary(it.bytesValue)

            val tlvA5 = tlvList6F.getTLV("A5")
            val tlvListA5 = TLVList.fromBinary(tlvA5?.bytesValue)
            /* if (9F11 == 1) {
                - if (9F12 present in A5) -> applLable == 9F12Value; else applLable == 9F12Value of tag 61
            }
             */
            val tlv9F11 = tlvListA5.getTLV("9F11")
            if (tlv9F11 != null) {
                // 9F11 is compared as a single byte, and only a value of 1 makes 9F12 take
                // precedence.
                if (tlv9F11.byteValue == 1.toByte()) {
                    val tlv9F12 = tlvListA5.getTLV("9F12")
                    if (tlv9F12 != null) {
                        appLable = tlv9F12.bytesValue?.let { bytes -> String(bytes, Charsets.UTF_8) }
                        // This early return skips the 84 and 50 overrides from 6F and A5 below.
                        return appLable
                    } else {
                        val tlv9F12from61 = tlvList61.getTLV("9F12")
                        if (tlv9F12from61 != null) {
                            appLable = tlv9F12from61.bytesValue?.let { bytes -> String(bytes, Charsets.UTF_8) }
                            return appLable
                        }
                    }
                }
            }

            // if (84 Present in 6F) -> applLable == 84Value; else
            tlvList6F.getTLV("84")?.let { appLable = Convection.byte2HexStr(it.bytesValue) }

            // if (50 Present in A5) -> applLable == 50Value; else
            tlvListA5.getTLV("50")?.let { appLable = it.bytesValue?.let { bytes -> String(bytes, Charsets.UTF_8) } }

        }

        // The result is "" when no label tag is found, and null when a matching 50 tag has no
        // bytes.
        return appLable
    }


}
