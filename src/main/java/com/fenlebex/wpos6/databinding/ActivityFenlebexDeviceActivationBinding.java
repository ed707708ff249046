/*
 * Wraps the root FrameLayout of the device activation layout. That root is both the binding root
 * and the exposed container, so no child lookup takes place.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenlebex.wpos6.R;

public final class ActivityFenlebexDeviceActivationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fenlebexDeviceActivationContainer;

  private ActivityFenlebexDeviceActivationBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fenlebexDeviceActivationContainer) {
    this.rootView = rootView;
    this.fenlebexDeviceActivationContainer = fenlebexDeviceActivationContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFenlebexDeviceActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFenlebexDeviceActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and added to the parent only on request;
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_fenlebex_device_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFenlebexDeviceActivationBinding bind(@NonNull View rootView) {
    // This explicit check turns a null root into a NullPointerException labelled rootView instead
    // of a failure later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container field and rootView are the same object; a root that is not a FrameLayout
    // throws ClassCastException here.
    FrameLayout fenlebexDeviceActivationContainer = (FrameLayout) rootView;

    return new ActivityFenlebexDeviceActivationBinding((FrameLayout) rootView,
        fenlebexDeviceActivationContainer);
  }
}
