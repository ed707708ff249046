/*
 * Inflates every layout of the library under Robolectric through the binding the code uses for
 * it, and checks that each binding field found a view, that the card screen carries the tags its
 * binding maps, and that the raw animations load as Lottie compositions.
 */
package com.fenlebex.wpos6.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ContextThemeWrapper
import android.widget.TextView
import com.airbnb.lottie.LottieCompositionFactory
import com.fenlebex.wpos6.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class LayoutBindingsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Wpos6)
    private val inflater = LayoutInflater.from(context)

    /** Every public field a binding class declares must hold a view of its layout. */
    private fun assertAllViewsFound(binding: Any, type: Class<*>) {
        type.declaredFields.filter { Modifier.isPublic(it.modifiers) }.forEach {
            assertNotNull("${type.simpleName}.${it.name}", it.get(binding))
        }
    }

    private fun inflate(layout: Int): View = inflater.inflate(layout, null)

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        listOf(
            AcceptDialogBinding.inflate(inflater),
            ActivityFenlebexDeviceActivationBinding.inflate(inflater),
            BottomSheetMsiBinding.inflate(inflater),
            DialogPinBinding.inflate(inflater, null, false),
            BottomSheetMultiApplicationSelectBinding.inflate(inflater, null, false),
            BottomSheetMultiApplicationSelectItemBinding.inflate(inflater, null, false),
        ).forEach { assertAllViewsFound(it, it.javaClass) }

        listOf(
            ActivityCancellationsBindingImpl(null, inflate(R.layout.activity_cancellations)),
            DialogCvvBindingImpl(null, inflate(R.layout.dialog_cvv)),
            DialogValerasBindingImpl(null, inflate(R.layout.dialog_valeras)),
            FragmentResultTransactionBindingImpl(null, inflate(R.layout.fragment_result_transaction)),
            FragmentSignatureWpos6BindingImpl(null, inflate(R.layout.fragment_signature_wpos6)),
            FragmentSimpleCancellationBindingImpl(null, inflate(R.layout.fragment_simple_cancellation)),
        ).forEach { assertAllViewsFound(it, it.javaClass.superclass) }

        val card = inflate(R.layout.fragment_card_transaction)
        assertEquals("layout/fragment_card_transaction_0", card.tag)
        (1..9).forEach { assertNotNull("binding_$it", card.findViewWithTag<View>("binding_$it")) }
        listOf(R.id.mid_screen, R.id.tvRecoverTransactionStatus, R.id.tvDoNotCloseApp, R.id.ll_amount)
            .forEach { assertNotNull(card.findViewById<View>(it)) }

        assertNotNull(inflate(R.layout.activity_card_transaction).findViewById<ViewGroup>(R.id.container))
        assertNotNull(inflate(R.layout.wp6_toast).findViewById<TextView>(R.id.txvErrorNip))
    }

    @Test
    fun rawAnimationsLoadAndTheCancellationOneHasItsFrames() {
        listOf(R.raw.wp6_success, R.raw.wp6_failed, R.raw.wp6_warning, R.raw.wp6_card_reader, R.raw.wp6_loader)
            .forEach { assertNotNull(LottieCompositionFactory.fromRawResSync(context, it).value) }
        // SimpleCancellationFragment plays frames up to 613.
        val cancellation = LottieCompositionFactory.fromRawResSync(context, R.raw.wp6_cancellation).value
        assertTrue(cancellation!!.endFrame >= 613f)
    }
}
