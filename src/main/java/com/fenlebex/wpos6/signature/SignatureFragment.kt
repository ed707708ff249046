/*
 * Captures a handwritten signature on a card-transaction screen and uploads it as a PNG. The
 * continue button is enabled only once the gesture view holds a stroke. Pressing it snapshots the
 * view into digitalSignature and sends GetVoucherData to the view model. Effects from the observed
 * view state drive the rest: a voucher success writes the snapshot to app-specific external
 * storage and sends it as a multipart part with SendSignature, and either signature outcome
 * returns the transaction response to the activity and finishes it. A voucher error re-enables the
 * button for another attempt.
 */
package com.fenlebex.wpos6.signature

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.R
import com.fenlebex.wpos6.databinding.FragmentSignatureWpos6Binding
import com.fenlebex.wpos6.transaction.CardTransactionActivity
import com.fenlebex.wpos6.transaction.dialogs.AcceptDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

@AndroidEntryPoint(Fragment::class)
class SignatureFragment() : Hilt_SignatureFragment() {
    private val TAG = SignatureFragment::class.java.name
    private var _binding: FragmentSignatureWpos6Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Set when continue is pressed and read later by sendSignatureImage, so a voucher success must
     * follow a press on the same instance.
     */
    private lateinit var digitalSignature: Bitmap
    private lateinit var transactionResponse: TransactionResponse
    private var terminalId: String = ""
    private val viewModel: SignatureViewModel by viewModels()

    companion object {
        // The bundle must carry a serializable under "transactionResponse", because onCreate casts
        // it with no fallback; "terminalId" is optional and defaults to an empty string.
        fun newInstance(bundle: Bundle): SignatureFragment {
            val fragment = SignatureFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or differently typed argument makes this cast throw, so the fragment cannot be
        // created without it.
        transactionResponse = arguments?.getSerializable("transactionResponse") as TransactionResponse
        terminalId = arguments?.getString("terminalId", "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSignatureWpos6Binding.inflate(inflater, container, false)
        (requireActivity() as CardTransactionActivity).setWhiteStatusColor()
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvRepeatSignature.setOnClickListener {
            // Stops any pending clear animation and clears at once, then disables continue until a
            // new stroke is drawn.
            binding.signatureGesture.cancelClearAnimation()
            binding.signatureGesture.clear(true)
            binding.buttonContinueSignature.isEnabled = false
        }

        binding.signatureGesture.setOnTouchListener { _, _ ->
            binding.buttonContinueSignature.isEnabled = binding.signatureGesture.gesture.length != 0.0f
            true
        }

        binding.buttonContinueSignature.setOnClickListener {
            // Both checks show the same dialog; gesture is checked for null before its length is
            // read.
            if (binding.signatureGesture.gesture == null) {
                val errorMessage = getString(R.string.wpos6_empty_signature)
                val dialog = AcceptDialog(errorMessage)
                dialog.show(requireActivity().supportFragmentManager, tag)

                return@setOnClickListener
            } else if (binding.signatureGesture.gesture.length == 0.0f) {
                val errorMessage = getString(R.string.wpos6_empty_signature)
                val dialog = AcceptDialog(errorMessage)
                dialog.show(requireActivity().supportFragmentManager, tag)

                return@setOnClickListener
            }

            // Snapshot taken now, at the view's current size, and kept for the later upload.
            digitalSignature = binding.signatureGesture.setViewToBitmapImage()
            transactionResponse.transaction?.transactionId?.let { transactionId ->
                binding.buttonContinueSignature.isClickable = false
                viewModel.onEvent(SignatureIntent.GetVoucherData(transactionId))
            }
        }

        // Tied to viewLifecycleOwner so effects stop arriving once the view is destroyed and
        // binding would be null.
        viewModel.viewState.observe(viewLifecycleOwner) { viewState ->
            when (viewState.effect) {
                SignatureEffect.DoNotEffect -> Unit
                SignatureEffect.ErrorVoucher -> {
                    binding.buttonContinueSignature.isClickable = true
                    Toast.makeText(requireContext(), "Error de conexión.", Toast.LENGTH_SHORT).show()
                }
                SignatureEffect.SuccessVoucher -> {
                    val dataBinding = viewState.dataBinding
                    // The upload uses the id from the returned voucher response, falling back to
                    // an empty string.
                    dataBinding.transactionResponse?.let { transactionResponse ->
                        val bytes = ByteArrayOutputStream()
                        val bitMapImage = binding.signatureGesture.setViewToBitmapImage()
                        bitMapImage.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                        val transactionId = transactionResponse.transaction?.transactionId ?: ""

                        sendSignatureImage(transactionId)
                    }
                }
                SignatureEffect.SuccessSignature -> {
                    val dataBinding = viewState.dataBinding
                    val bundle = Bundle().apply {
                        putSerializable("transactionResponse", dataBinding.transactionResponse)
                    }
                    val intent = Intent().apply {
                        putExtras(bundle)
                    }

                    // Success and error both return result code 1000 with the view state's
                    // transaction response under the same key used for the arguments, then close
                    // the activity.
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, intent)
                    requireActivity().finish()
                }
                SignatureEffect.ErrorSignature -> {
                    val dataBinding = viewState.dataBinding
                    val bundle = Bundle().apply {
                        putSerializable("transactionResponse", dataBinding.transactionResponse)
                    }
                    val intent = Intent().apply {
                        putExtras(bundle)
                    }

                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, intent)
                    requireActivity().finish()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun View.setViewToBitmapImage() : Bitmap {
        // ARGB_8888 uses four bytes per pixel, so a 600 by 300 view gives 720,000 bytes; a view
        // with zero width or height makes createBitmap throw.
        val returnedBitmap: Bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        this.draw(canvas)
        return returnedBitmap
    }

    private fun sendSignatureImage(transactionId: String) {
        // Writes digitalSignature, the bitmap from the continue press, not a fresh capture.
        val savePath = saveImageExternal(digitalSignature)

        val path: File = File(savePath.path)
        val imageBody: RequestBody = path.asRequestBody("image/png".toMediaTypeOrNull())
        // Sent as form field "signature" with the file's name, which is signature.png when the
        // write succeeded.
        val part = MultipartBody.Part.Companion.createFormData("signature", path.name, imageBody)

        Log.d(TAG, " path ${savePath.path} part $part")
        viewModel.onEvent(
            SignatureIntent.SendSignature(
                transactionId,
                part
            )
        )
    }

    // Returns an empty Uri when the image could not be written.
    private fun saveImageExternal(image: Bitmap): Uri {
        var uri = Uri.parse("")
        try {
            // Fixed name in the app-specific Signatures directory, so each save overwrites the
            // previous one.
            val file =
                File(requireActivity().getExternalFilesDir("Signatures"), "signature.png")
            val stream: OutputStream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.close()
            uri = Uri.fromFile(file)
        } catch (e: IOException) {
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.message)
        }
        return uri
    }
}
