/*
 * Exposes the views of the fragment_result_transaction layout, the screen that shows the outcome
 * of a sale or refund: its title, result animation, result and description texts, the amount
 * row and the two action buttons. The inflate and bind factories go through ViewDataBinding,
 * which builds the concrete subclass for the layout.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos6.R;

/**
 * Eight views are exposed, all fixed at construction and never reassigned.
 */
public abstract class FragmentResultTransactionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnAction;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LottieAnimationView lottieTransactionResult;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvResultDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotal;

  /**
   * The parameters come in alphabetical order of field name, from btnAction through tvTotal, not
   * in layout order, and the subclass passes each one from its own slot.
   */
  protected FragmentResultTransactionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnAction, AppCompatButton btnCancel, LinearLayoutCompat llAmount,
      LottieAnimationView lottieTransactionResult, TextView tvResult, TextView tvResultDescription,
      TextView tvTitle, TextView tvTotal) {
    // The local field count sizes the base class's observable slots, and the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.btnCancel = btnCancel;
    this.llAmount = llAmount;
    this.lottieTransactionResult = lottieTransactionResult;
    this.tvResult = tvResult;
    this.tvResultDescription = tvResultDescription;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
  }

  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component set through DataBindingUtil.setDefaultComponent, which
    // is null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_result_transaction under root, attaches it only when
    // attachToRoot is true, and returns the binding for the new root view.
    return ViewDataBinding.<FragmentResultTransactionBinding>inflateInternal(inflater, R.layout.fragment_result_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied until the view is added
    // to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument form called with a null root and attachToRoot set to false.
    return ViewDataBinding.<FragmentResultTransactionBinding>inflateInternal(inflater, R.layout.fragment_result_transaction, null, false, component);
  }

  public static FragmentResultTransactionBinding bind(@NonNull View view) {
    // view must be the root of a fragment_result_transaction tree, because the layout id decides
    // which binding is built.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentResultTransactionBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind builds the binding for this layout id, and the cast narrows it to this
    // abstract type.
    return (FragmentResultTransactionBinding)bind(component, view, R.layout.fragment_result_transaction);
  }
}
