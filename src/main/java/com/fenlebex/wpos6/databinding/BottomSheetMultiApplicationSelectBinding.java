/*
 * Holds typed references to the application-selection bottom sheet: its root LinearLayoutCompat,
 * the list of card applications and the continue button, all found once by bind. The inflate
 * overloads build the view tree and pass it to bind, which throws if either child is absent.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlebex.wpos6.R;

/**
 * The constructor is private and is called only from bind, so every instance has passed the
 * missing-view checks.
 */
public final class BottomSheetMultiApplicationSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton btnContinue;

  @NonNull
  public final RecyclerView list;

  private BottomSheetMultiApplicationSelectBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton btnContinue, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not turn the root's layout_ attributes into LayoutParams;
    // the caller sets them when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build LayoutParams and never attaches, because attaching
    // through inflate would return parent instead of the layout's own root; the code attaches by
    // hand below.
    View root = inflater.inflate(R.layout.bottom_sheet_multi_application_select, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMultiApplicationSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the missing view;
    // btnContinue is checked first, so it is the one reported when both are absent.
    missingId: {
      id = R.id.btnContinue;
      // findChildViewById searches below rootView and does not match rootView itself.
      AppCompatButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // rootView must be a LinearLayoutCompat, otherwise the cast throws ClassCastException.
      return new BottomSheetMultiApplicationSelectBinding((LinearLayoutCompat) rootView,
          btnContinue, list);
    }
    // getResourceName returns the full name, for example com.fenlebex.wpos6:id/list, and the
    // exception message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
