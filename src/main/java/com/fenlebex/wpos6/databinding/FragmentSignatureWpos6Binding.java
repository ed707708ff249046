/*
 * Exposes the views of the fragment_signature_wpos6 layout: the gesture pad the cardholder signs
 * on, the text that clears it, and the button that sends the signature. The inflate and bind
 * factories go through ViewDataBinding, which builds the concrete subclass for the layout.
 */
package com.fenlebex.wpos6.databinding;

import android.gesture.GestureOverlayView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.R;

/**
 * Three views are exposed, fixed at construction from the slots the concrete subclass fills.
 */
public abstract class FragmentSignatureWpos6Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton buttonContinueSignature;

  /**
   * A GestureOverlayView, which the binding only holds; it does not read or clear strokes itself.
   */
  @NonNull
  public final GestureOverlayView signatureGesture;

  @NonNull
  public final TextView tvRepeatSignature;

  /**
   * The parameters are alphabetical by field name, so the button comes first even though it is the
   * last mapped slot.
   */
  protected FragmentSignatureWpos6Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton buttonContinueSignature, GestureOverlayView signatureGesture,
      TextView tvRepeatSignature) {
    // The local field count gives the number of observable slots, and the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContinueSignature = buttonContinueSignature;
    this.signatureGesture = signatureGesture;
    this.tvRepeatSignature = tvRepeatSignature;
  }

  @NonNull
  public static FragmentSignatureWpos6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which stays null unless DataBindingUtil.setDefaultComponent has
    // set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSignatureWpos6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_signature_wpos6 under root, attaches only when
    // attachToRoot is true, and returns the binding of the new root.
    return ViewDataBinding.<FragmentSignatureWpos6Binding>inflateInternal(inflater, R.layout.fragment_signature_wpos6, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSignatureWpos6Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add the view and apply LayoutParams.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSignatureWpos6Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument form called with a null root and attachToRoot set to false.
    return ViewDataBinding.<FragmentSignatureWpos6Binding>inflateInternal(inflater, R.layout.fragment_signature_wpos6, null, false, component);
  }

  public static FragmentSignatureWpos6Binding bind(@NonNull View view) {
    // view must be the root of a fragment_signature_wpos6 tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSignatureWpos6Binding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the cast narrows it to this type.
    return (FragmentSignatureWpos6Binding)bind(component, view, R.layout.fragment_signature_wpos6);
  }
}
