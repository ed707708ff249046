/*
 * Exposes the views of the dialog_valeras layout as public final fields and offers static
 * factories that either inflate that layout or attach to a view that is already inflated. Every
 * factory goes through ViewDataBinding, which builds the concrete subclass, so callers never
 * construct this type directly.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.R;

public abstract class DialogValerasBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnConfirmPurchase;

  @NonNull
  public final ImageView ivCreditCard;

  @NonNull
  public final TextView tvConfirmPurchase;

  @NonNull
  public final TextView tvValerasDescription;

  /**
   * Called only by subclasses, with views already found in the inflated tree; _localFieldCount
   * tells the base class how many observable fields the subclass watches.
   */
  protected DialogValerasBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCancel, AppCompatButton btnConfirmPurchase, ImageView ivCreditCard,
      TextView tvConfirmPurchase, TextView tvValerasDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnConfirmPurchase = btnConfirmPurchase;
    this.ivCreditCard = ivCreditCard;
    this.tvConfirmPurchase = tvConfirmPurchase;
    this.tvValerasDescription = tvValerasDescription;
  }

  @NonNull
  public static DialogValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<DialogValerasBinding>inflateInternal(inflater, R.layout.dialog_valeras, root, attachToRoot, component);
  }

  @NonNull
  public static DialogValerasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated root has no parent layout parameters until
    // the caller adds it somewhere.
    return ViewDataBinding.<DialogValerasBinding>inflateInternal(inflater, R.layout.dialog_valeras, null, false, component);
  }

  public static DialogValerasBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogValerasBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a view inflated from dialog_valeras elsewhere; the cast relies on the base class
    // returning a binding for that layout.
    return (DialogValerasBinding)bind(component, view, R.layout.dialog_valeras);
  }
}
