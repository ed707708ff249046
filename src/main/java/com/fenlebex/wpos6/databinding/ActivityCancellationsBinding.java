/*
 * Declares the data-binding type for activity_cancellations and exposes its FrameLayout content
 * holder; the concrete ActivityCancellationsBindingImpl is created through the module mapper.
 * Every inflate and bind overload passes the layout id to the ViewDataBinding helpers. Each uses
 * DataBindingUtil's default component unless a component is passed in.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.R;

public abstract class ActivityCancellationsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout cancellationsContent;

  /**
   * The first three arguments go straight to ViewDataBinding; only cancellationsContent is stored
   * here.
   */
  protected ActivityCancellationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cancellationsContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancellationsContent = cancellationsContent;
  }

  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing R.layout.activity_cancellations lets the mapper choose the binding by layout id and
    // by the root's tag.
    return ViewDataBinding.<ActivityCancellationsBinding>inflateInternal(inflater, R.layout.activity_cancellations, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCancellationsBinding>inflateInternal(inflater, R.layout.activity_cancellations, null, false, component);
  }

  public static ActivityCancellationsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCancellationsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must carry the layout/activity_cancellations_0 tag that DataBinderMapperImpl
    // checks, or that mapper throws; the cast expects the mapper to return this layout's binding.
    return (ActivityCancellationsBinding)bind(component, view, R.layout.activity_cancellations);
  }
}
