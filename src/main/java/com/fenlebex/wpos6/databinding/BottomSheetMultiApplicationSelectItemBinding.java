/*
 * Holds typed references to one row of the application-selection list: the MaterialCardView that
 * is both the row's root and its clickable card, its radio button and its label. bind finds the
 * two children once and throws if either is absent.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenlebex.wpos6.R;

public final class BottomSheetMultiApplicationSelectItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cv;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView text;

  private BottomSheetMultiApplicationSelectItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cv, @NonNull RadioButton radioButton, @NonNull TextView text) {
    this.rootView = rootView;
    this.cv = cv;
    this.radioButton = radioButton;
    this.text = text;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_multi_application_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The card is the root itself, so it is taken from rootView instead of being looked up.
      MaterialCardView cv = (MaterialCardView) rootView;

      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new BottomSheetMultiApplicationSelectItemBinding((MaterialCardView) rootView, cv,
          radioButton, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
