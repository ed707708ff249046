/*
 * Inflates every layout of the library under Robolectric through the binding the code uses for
 * it, the data bindings through DataBindingUtil and the library's DataBinderMapperImpl, and checks
 * that each binding field found a view and that the mapper refuses a root with the wrong tag.
 */
package com.fenlebex.wpos6.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.fenlebex.wpos6.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class LayoutBindingsTest {
    /**
     * Wrapping the application in the library theme lets layouts that use its theme attributes
     * inflate as they do in the app.
     */
    private val inflater =
        LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Wpos6))

    /** Every public field a binding class declares must hold a view of its layout. */
    private fun assertAllViewsFound(binding: Any, type: Class<*>) {
        // Only public fields are checked, which are the views a binding exposes; a null field
        // fails with the class and field named in the message.
        type.declaredFields.filter { Modifier.isPublic(it.modifiers) }.forEach {
            assertNotNull("${type.simpleName}.${it.name}", it.get(binding))
        }
    }

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // View bindings: the object returned is the generated class itself, so that class's own
        // declared fields are checked.
        listOf(
            AcceptDialogBinding.inflate(inflater),
            ActivityFenlebexDeviceActivationBinding.inflate(inflater),
            BottomSheetMsiBinding.inflate(inflater),
            DialogPinBinding.inflate(inflater, null, false),
            BottomSheetMultiApplicationSelectBinding.inflate(inflater, null, false),
            BottomSheetMultiApplicationSelectItemBinding.inflate(inflater, null, false),
        ).forEach { assertAllViewsFound(it, it.javaClass) }

        // Data bindings: inflate goes through DataBindingUtil and returns the Impl subclass, so
        // the exact class is asserted first.
        mapOf(
            ActivityCancellationsBinding.inflate(inflater) to ActivityCancellationsBindingImpl::class.java,
            DialogCvvBinding.inflate(inflater) to DialogCvvBindingImpl::class.java,
            DialogValerasBinding.inflate(inflater) to DialogValerasBindingImpl::class.java,
            FragmentCardTransactionBinding.inflate(inflater) to FragmentCardTransactionBindingImpl::class.java,
            FragmentResultTransactionBinding.inflate(inflater, null, false) to FragmentResultTransactionBindingImpl::class.java,
            FragmentSignatureWpos6Binding.inflate(inflater, null, false) to FragmentSignatureWpos6BindingImpl::class.java,
            FragmentSimpleCancellationBinding.inflate(inflater, null, false) to FragmentSimpleCancellationBindingImpl::class.java,
        ).forEach { (binding, impl) ->
            assertEquals(impl, binding.javaClass)
            // The view fields are declared on the abstract binding, not on the Impl, which is why
            // they are read through the superclass.
            assertAllViewsFound(binding, binding.javaClass.superclass)
        }

        // These two layouts are inflated directly, with no binding, and only the one view each is
        // expected to contain is looked up.
        assertNotNull(inflater.inflate(R.layout.activity_card_transaction, null).findViewById<ViewGroup>(R.id.container))
        assertNotNull(inflater.inflate(R.layout.wp6_toast, null).findViewById<TextView>(R.id.txvErrorNip))
    }

    @Test
    fun theMapperRefusesARootWithTheWrongTag() {
        // The valeras layout is inflated but given another layout's tag, and bind must reject it
        // with a message naming both.
        val root = inflater.inflate(R.layout.dialog_valeras, null).apply { tag = "layout/dialog_cvv_0" }
        val wrongTag = assertThrows(IllegalArgumentException::class.java) { DialogValerasBinding.bind(root) }
        assertEquals("The tag for dialog_valeras is invalid. Received: layout/dialog_cvv_0", wrongTag.message)
        // With no tag at all, the mapper fails before any layout match and gives a different
        // message.
        root.tag = null
        val noTag = assertThrows(RuntimeException::class.java) { DialogValerasBinding.bind(root) }
        assertEquals("view must have a tag", noTag.message)
    }
}
