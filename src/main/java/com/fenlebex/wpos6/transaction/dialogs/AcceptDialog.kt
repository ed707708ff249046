/*
 * A message with one accept button. Accepting runs onAccept and closes the dialog; it can't be
 * dismissed any other way, so the screen behind it always hears the accept.
 */
package com.fenlebex.wpos6.transaction.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.fenlebex.wpos6.databinding.AcceptDialogBinding

class AcceptDialog(
    private val message: String,
    private val onAccept: () -> Unit = {}
) : DialogFragment() {

    init {
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = AcceptDialogBinding.inflate(inflater, container, false)
        binding.tvTitle.text = message
        binding.btnAccept.setOnClickListener {
            onAccept()
            dismiss()
        }
        return binding.root
    }
}
