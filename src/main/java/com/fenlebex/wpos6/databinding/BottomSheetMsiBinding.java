/*
 * Binds the bottom sheet with six option cards for 3, 6, 9, 12, 18 and 24 msi. Each card has a
 * label and an amount text, and the sheet adds the no-promotion and pay-with-promotion cards and a
 * button text. inflate builds the tree and hands it to bind. bind looks up all twenty-one children
 * under the root LinearLayoutCompat and either returns a binding whose every field is non-null or
 * throws, naming the first child it could not find.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenlebex.wpos6.R;

public final class BottomSheetMsiBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers reach the sheet's root only as a
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * No listeners are set in this class; whoever holds the binding wires behavior onto these cards.
   */
  @NonNull
  public final MaterialCardView btnNoPromotion;

  @NonNull
  public final MaterialCardView btnPayWithPromotion;

  @NonNull
  public final MaterialCardView cv12msi;

  @NonNull
  public final MaterialCardView cv18msi;

  @NonNull
  public final MaterialCardView cv24msi;

  @NonNull
  public final MaterialCardView cv3msi;

  @NonNull
  public final MaterialCardView cv6msi;

  @NonNull
  public final MaterialCardView cv9msi;

  /**
   * Each tvNmsi label has a tvNmsiAmount partner and a cvNmsi card with the same number N.
   */
  @NonNull
  public final TextView tv12msi;

  @NonNull
  public final TextView tv12msiAmount;

  @NonNull
  public final TextView tv18msi;

  @NonNull
  public final TextView tv18msiAmount;

  @NonNull
  public final TextView tv24msi;

  @NonNull
  public final TextView tv24msiAmount;

  @NonNull
  public final TextView tv3msi;

  @NonNull
  public final TextView tv3msiAmount;

  @NonNull
  public final TextView tv6msi;

  @NonNull
  public final TextView tv6msiAmount;

  @NonNull
  public final TextView tv9msi;

  @NonNull
  public final TextView tv9msiAmount;

  @NonNull
  public final TextView tvBtnText;

  /**
   * Parameters are in lexical name order, so cv12msi, cv18msi and cv24msi come before cv3msi;
   * swapping two of these same-typed arguments would compile and silently swap views.
   */
  private BottomSheetMsiBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCardView btnNoPromotion, @NonNull MaterialCardView btnPayWithPromotion,
      @NonNull MaterialCardView cv12msi, @NonNull MaterialCardView cv18msi,
      @NonNull MaterialCardView cv24msi, @NonNull MaterialCardView cv3msi,
      @NonNull MaterialCardView cv6msi, @NonNull MaterialCardView cv9msi,
      @NonNull TextView tv12msi, @NonNull TextView tv12msiAmount, @NonNull TextView tv18msi,
      @NonNull TextView tv18msiAmount, @NonNull TextView tv24msi, @NonNull TextView tv24msiAmount,
      @NonNull TextView tv3msi, @NonNull TextView tv3msiAmount, @NonNull TextView tv6msi,
      @NonNull TextView tv6msiAmount, @NonNull TextView tv9msi, @NonNull TextView tv9msiAmount,
      @NonNull TextView tvBtnText) {
    this.rootView = rootView;
    this.btnNoPromotion = btnNoPromotion;
    this.btnPayWithPromotion = btnPayWithPromotion;
    this.cv12msi = cv12msi;
    this.cv18msi = cv18msi;
    this.cv24msi = cv24msi;
    this.cv3msi = cv3msi;
    this.cv6msi = cv6msi;
    this.cv9msi = cv9msi;
    this.tv12msi = tv12msi;
    this.tv12msiAmount = tv12msiAmount;
    this.tv18msi = tv18msi;
    this.tv18msiAmount = tv18msiAmount;
    this.tv24msi = tv24msi;
    this.tv24msiAmount = tv24msiAmount;
    this.tv3msi = tv3msi;
    this.tv3msiAmount = tv3msiAmount;
    this.tv6msi = tv6msi;
    this.tv6msiAmount = tv6msiAmount;
    this.tv9msi = tv9msi;
    this.tv9msiAmount = tv9msiAmount;
    this.tvBtnText = tvBtnText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMsiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMsiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; the root is added by hand only when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.bottom_sheet_msi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMsiBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the resource id just looked up; breaking out of the labelled block skips the
    // return and leaves that id for the error message.
    missingId: {
      // Lookups follow the same lexical order as the fields. Example: if only cv_18msi is absent,
      // btnNoPromotion, btnPayWithPromotion and cv_12msi are found, id becomes R.id.cv_18msi, the
      // break fires and the exception names that id; later views are never searched.
      id = R.id.btnNoPromotion;
      MaterialCardView btnNoPromotion = ViewBindings.findChildViewById(rootView, id);
      if (btnNoPromotion == null) {
        break missingId;
      }

      id = R.id.btnPayWithPromotion;
      MaterialCardView btnPayWithPromotion = ViewBindings.findChildViewById(rootView, id);
      if (btnPayWithPromotion == null) {
        break missingId;
      }

      // Resource ids keep underscores (cv_12msi) while the fields drop them (cv12msi), so renaming
      // one side does not rename the other.
      id = R.id.cv_12msi;
      MaterialCardView cv12msi = ViewBindings.findChildViewById(rootView, id);
      if (cv12msi == null) {
        break missingId;
      }

      id = R.id.cv_18msi;
      MaterialCardView cv18msi = ViewBindings.findChildViewById(rootView, id);
      if (cv18msi == null) {
        break missingId;
      }

      id = R.id.cv_24msi;
      MaterialCardView cv24msi = ViewBindings.findChildViewById(rootView, id);
      if (cv24msi == null) {
        break missingId;
      }

      id = R.id.cv_3msi;
      MaterialCardView cv3msi = ViewBindings.findChildViewById(rootView, id);
      if (cv3msi == null) {
        break missingId;
      }

      id = R.id.cv_6msi;
      MaterialCardView cv6msi = ViewBindings.findChildViewById(rootView, id);
      if (cv6msi == null) {
        break missingId;
      }

      id = R.id.cv_9msi;
      MaterialCardView cv9msi = ViewBindings.findChildViewById(rootView, id);
      if (cv9msi == null) {
        break missingId;
      }

      id = R.id.tv_12msi;
      TextView tv12msi = ViewBindings.findChildViewById(rootView, id);
      if (tv12msi == null) {
        break missingId;
      }

      // Amount views are required just like the labels; a layout lacking any amount view fails
      // here instead of producing a partial binding.
      id = R.id.tv_12msi_amount;
      TextView tv12msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv12msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_18msi;
      TextView tv18msi = ViewBindings.findChildViewById(rootView, id);
      if (tv18msi == null) {
        break missingId;
      }

      id = R.id.tv_18msi_amount;
      TextView tv18msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv18msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_24msi;
      TextView tv24msi = ViewBindings.findChildViewById(rootView, id);
      if (tv24msi == null) {
        break missingId;
      }

      id = R.id.tv_24msi_amount;
      TextView tv24msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv24msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_3msi;
      TextView tv3msi = ViewBindings.findChildViewById(rootView, id);
      if (tv3msi == null) {
        break missingId;
      }

      id = R.id.tv_3msi_amount;
      TextView tv3msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv3msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_6msi;
      TextView tv6msi = ViewBindings.findChildViewById(rootView, id);
      if (tv6msi == null) {
        break missingId;
      }

      id = R.id.tv_6msi_amount;
      TextView tv6msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv6msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_9msi;
      TextView tv9msi = ViewBindings.findChildViewById(rootView, id);
      if (tv9msi == null) {
        break missingId;
      }

      id = R.id.tv_9msi_amount;
      TextView tv9msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv9msiAmount == null) {
        break missingId;
      }

      // tvBtnText is the last lookup, so it is checked only after all six card groups and both
      // promotion cards are found.
      id = R.id.tvBtnText;
      TextView tvBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnText == null) {
        break missingId;
      }

      // This is reached only when all twenty-one lookups succeed; the cast requires the root
      // itself to be a LinearLayoutCompat.
      return new BottomSheetMsiBinding((LinearLayoutCompat) rootView, btnNoPromotion,
          btnPayWithPromotion, cv12msi, cv18msi, cv24msi, cv3msi, cv6msi, cv9msi, tv12msi,
          tv12msiAmount, tv18msi, tv18msiAmount, tv24msi, tv24msiAmount, tv3msi, tv3msiAmount,
          tv6msi, tv6msiAmount, tv9msi, tv9msiAmount, tvBtnText);
    }
    // getResourceName turns the saved numeric id into its resource name for the message; the
    // exception thrown is a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
