/*
 * Exposes the views of the fragment_simple_cancellation layout: the animation that plays while
 * a cancellation runs and then shows its outcome, the two outcome texts and the finish button.
 * The inflate and bind factories go through ViewDataBinding, which builds the concrete subclass
 * for the layout.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos6.R;

/**
 * Four views are exposed, each assigned once in the constructor from the slots the concrete
 * subclass fills.
 */
public abstract class FragmentSimpleCancellationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView appCompatTextView2;

  @NonNull
  public final AppCompatButton btnFinishCancelTransaction;

  @NonNull
  public final LottieAnimationView lottieTransactionApproved;

  @NonNull
  public final TextView txvSuccesCancelationMessage;

  /**
   * The parameters come in alphabetical order of field name, from appCompatTextView2 to
   * txvSuccesCancelationMessage, and not in the order the views are mapped.
   */
  protected FragmentSimpleCancellationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView appCompatTextView2, AppCompatButton btnFinishCancelTransaction,
      LottieAnimationView lottieTransactionApproved, TextView txvSuccesCancelationMessage) {
    // The count of observable slots goes to the base class, and the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.appCompatTextView2 = appCompatTextView2;
    this.btnFinishCancelTransaction = btnFinishCancelTransaction;
    this.lottieTransactionApproved = lottieTransactionApproved;
    this.txvSuccesCancelationMessage = txvSuccesCancelationMessage;
  }

  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component, which is null if DataBindingUtil.setDefaultComponent
    // was never called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_simple_cancellation, attaches it to root only when
    // attachToRoot is true, and returns the binding for the new root.
    return ViewDataBinding.<FragmentSimpleCancellationBinding>inflateInternal(inflater, R.layout.fragment_simple_cancellation, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view is not attached and its root LayoutParams are not
    // created here.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument form called with a null root and attachToRoot set to false.
    return ViewDataBinding.<FragmentSimpleCancellationBinding>inflateInternal(inflater, R.layout.fragment_simple_cancellation, null, false, component);
  }

  public static FragmentSimpleCancellationBinding bind(@NonNull View view) {
    // view must be the root of a fragment_simple_cancellation tree, because the layout id selects
    // the binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSimpleCancellationBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind builds the binding for this layout id, and the cast narrows it to this type.
    return (FragmentSimpleCancellationBinding)bind(component, view, R.layout.fragment_simple_cancellation);
  }
}
