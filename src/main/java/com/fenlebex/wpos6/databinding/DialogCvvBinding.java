/*
 * Exposes the views of the dialog_cvv layout, where the cardholder types the card's security code
 * and confirms or cancels, as public final fields. The inflate and bind factories go through
 * ViewDataBinding, which builds the concrete subclass for the layout.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.R;

/**
 * Instances come from the concrete subclass through the static factories below, and the three
 * fields are filled once from the array that mapBindings builds.
 */
public abstract class DialogCvvBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final EditText edtCvv;

  /**
   * _localFieldCount is the number of observable slots the base class allocates, and the subclass
   * passes 0.
   */
  protected DialogCvvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCancel, AppCompatButton btnConfirm, EditText edtCvv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.edtCvv = edtCvv;
  }

  @NonNull
  public static DialogCvvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which is null unless
    // DataBindingUtil.setDefaultComponent has set it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogCvvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates dialog_cvv, attaches it to root when attachToRoot is true, and
    // returns the binding for the layout's root view.
    return ViewDataBinding.<DialogCvvBinding>inflateInternal(inflater, R.layout.dialog_cvv, root, attachToRoot, component);
  }

  @NonNull
  public static DialogCvvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached, so whoever shows the dialog must add
    // the root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogCvvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument form called with a null root and attachToRoot set to false.
    return ViewDataBinding.<DialogCvvBinding>inflateInternal(inflater, R.layout.dialog_cvv, null, false, component);
  }

  public static DialogCvvBinding bind(@NonNull View view) {
    // view must be the root of a dialog_cvv tree, because binding is looked up by this layout's
    // id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogCvvBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the binding class for dialog_cvv, and the cast narrows the result to
    // this type.
    return (DialogCvvBinding)bind(component, view, R.layout.dialog_cvv);
  }
}
