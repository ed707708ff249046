/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry serves: the base
 * of every generated data binding. It finds a layout's views from their tags and ids, observes the
 * LiveData the bound expressions read (with the binding's lifecycle owner), and reruns the
 * binding's expressions on the main thread when something they read changes.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBinding;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable implements ViewBinding {
  private static final String BINDING_TAG_PREFIX = "binding_";

  /** The binding each bound root belongs to; weak, so it never keeps a view alive. */
  private static final Map<View, ViewDataBinding> sRootBindings = new WeakHashMap<>();

  private final View mRoot;

  private final LiveDataListener[] mLocalFieldObservers;

  private final Handler mUIThreadHandler;

  private final Runnable mRebindRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ViewDataBinding.this) {
        mPendingRebind = false;
      }
      executePendingBindings();
    }
  };

  /** Runs the bindings held back while the owner was below STARTED. */
  private final LifecycleEventObserver mOnStartListener = (source, event) -> {
    if (event == Lifecycle.Event.ON_START) {
      executePendingBindings();
    }
  };

  private boolean mPendingRebind;

  private boolean mIsExecutingPendingBindings;

  /** Set while an observer is being registered, when LiveData may deliver its current value. */
  private boolean mInLiveDataRegisterObserver;

  @Nullable
  private LifecycleOwner mLifecycleOwner;

  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    if (Looper.myLooper() == null) {
      throw new IllegalStateException("DataBinding must be created in view's UI Thread");
    }
    mRoot = root;
    mLocalFieldObservers = new LiveDataListener[localFieldCount];
    mUIThreadHandler = new Handler(Looper.getMainLooper());
  }

  @NonNull
  @Override
  public View getRoot() {
    return mRoot;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return mLifecycleOwner;
  }

  /**
   * The owner whose lifecycle the observed LiveData follow; without one, LiveData are not
   * observed. Bindings wait for the owner to be started before they run.
   */
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    if (mLifecycleOwner == lifecycleOwner) {
      return;
    }
    if (mLifecycleOwner != null) {
      mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
    }
    mLifecycleOwner = lifecycleOwner;
    if (lifecycleOwner != null) {
      lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
    }
    for (LiveDataListener listener : mLocalFieldObservers) {
      if (listener != null) {
        listener.setLifecycleOwner(lifecycleOwner);
      }
    }
  }

  public abstract void invalidateAll();

  public abstract boolean hasPendingBindings();

  public abstract boolean setVariable(int variableId, @Nullable Object value);

  /** Returns true when the change to a local field makes the binding dirty. */
  protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

  protected abstract void executeBindings();

  /** Runs the pending bindings now, on the calling (main) thread. */
  public void executePendingBindings() {
    if (mIsExecutingPendingBindings) {
      requestRebind();
      return;
    }
    if (!hasPendingBindings()) {
      return;
    }
    mIsExecutingPendingBindings = true;
    try {
      executeBindings();
    } finally {
      mIsExecutingPendingBindings = false;
    }
  }

  /**
   * Schedules executePendingBindings on the main thread, once however often it is asked. While
   * the lifecycle owner is not yet started nothing is scheduled; its ON_START runs the bindings.
   */
  protected void requestRebind() {
    LifecycleOwner owner = mLifecycleOwner;
    if (owner != null
        && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      return;
    }
    synchronized (this) {
      if (mPendingRebind) {
        return;
      }
      mPendingRebind = true;
    }
    mUIThreadHandler.post(mRebindRunnable);
  }

  /**
   * Observes observable as local field localFieldId in place of what that field observed before;
   * null stops observing. Returns true when the field changed.
   */
  protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
    mInLiveDataRegisterObserver = true;
    try {
      LiveDataListener listener = mLocalFieldObservers[localFieldId];
      if (listener != null) {
        if (listener.mTarget == observable) {
          return false;
        }
        listener.unregister();
        mLocalFieldObservers[localFieldId] = null;
      }
      if (observable == null) {
        return listener != null;
      }
      listener = new LiveDataListener(localFieldId, observable);
      mLocalFieldObservers[localFieldId] = listener;
      listener.setLifecycleOwner(mLifecycleOwner);
      return true;
    } finally {
      mInLiveDataRegisterObserver = false;
    }
  }

  private void handleFieldChange(int localFieldId, Object object, int fieldId) {
    if (mInLiveDataRegisterObserver) {
      return;
    }
    if (onFieldChange(localFieldId, object, fieldId)) {
      requestRebind();
    }
  }

  /** Marks view as the root of this binding; mapBindings then leaves it to this binding. */
  protected void setRootTag(View view) {
    synchronized (sRootBindings) {
      sRootBindings.put(view, this);
    }
  }

  private static ViewDataBinding getBinding(View view) {
    synchronized (sRootBindings) {
      return sRootBindings.get(view);
    }
  }

  protected static int getColorFromResource(View view, int resourceId) {
    if (Build.VERSION.SDK_INT >= 23) {
      return view.getContext().getColor(resourceId);
    }
    return view.getResources().getColor(resourceId);
  }

  protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
      int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
        checkAndCastToBindingComponent(bindingComponent));
  }

  protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
    return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view, layoutId);
  }

  private static DataBindingComponent checkAndCastToBindingComponent(Object bindingComponent) {
    if (bindingComponent == null) {
      return null;
    }
    if (!(bindingComponent instanceof DataBindingComponent)) {
      throw new IllegalArgumentException("The provided bindingComponent parameter must be an "
          + "instance of DataBindingComponent.");
    }
    return (DataBindingComponent) bindingComponent;
  }

  /**
   * Collects the views of the layout under root into numBindings slots: the root by the index at
   * the end of its "layout/<name>_N" tag, a view tagged "binding_N" into slot N, and any other
   * view whose id viewsWithIds lists into that slot. A slot keeps the first view found, and views
   * already bound to another binding are skipped with their subtree.
   */
  protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
      int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
    Object[] bindings = new Object[numBindings];
    mapBindings(root, bindings, viewsWithIds, true);
    return bindings;
  }

  private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds,
      boolean isRoot) {
    if (getBinding(view) != null) {
      return;
    }
    Object objTag = view.getTag();
    String tag = objTag instanceof String ? (String) objTag : null;
    boolean isBound = false;
    if (isRoot && tag != null && tag.startsWith("layout")) {
      int index = parseIndex(tag, tag.lastIndexOf('_') + 1);
      if (index >= 0) {
        isBound = true;
        if (bindings[index] == null) {
          bindings[index] = view;
        }
      }
    } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
      int index = parseIndex(tag, BINDING_TAG_PREFIX.length());
      if (index >= 0) {
        isBound = true;
        if (bindings[index] == null) {
          bindings[index] = view;
        }
      }
    }
    if (!isBound) {
      int id = view.getId();
      if (id > 0 && viewsWithIds != null) {
        int index = viewsWithIds.get(id, -1);
        if (index >= 0 && bindings[index] == null) {
          bindings[index] = view;
        }
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
      }
    }
  }

  /** The number that makes up tag from start to its end, or -1 if that is not all digits. */
  private static int parseIndex(String tag, int start) {
    if (start <= 0 || start >= tag.length()) {
      return -1;
    }
    int value = 0;
    for (int i = start; i < tag.length(); i++) {
      char c = tag.charAt(i);
      if (c < '0' || c > '9') {
        return -1;
      }
      value = value * 10 + (c - '0');
    }
    return value;
  }

  /** The layouts included in a binding's layout; none of this code's layouts include any. */
  protected static class IncludedLayouts {
  }

  /** Observes one LiveData for one local field, with the binding's lifecycle owner. */
  private class LiveDataListener implements Observer<Object> {
    private final int mLocalFieldId;

    private final LiveData<?> mTarget;

    @Nullable
    private LifecycleOwner mOwner;

    LiveDataListener(int localFieldId, LiveData<?> target) {
      mLocalFieldId = localFieldId;
      mTarget = target;
    }

    void setLifecycleOwner(@Nullable LifecycleOwner owner) {
      if (mOwner != null) {
        mTarget.removeObserver(this);
      }
      mOwner = owner;
      if (owner != null) {
        mTarget.observe(owner, this);
      }
    }

    void unregister() {
      mTarget.removeObserver(this);
      mOwner = null;
    }

    @Override
    public void onChanged(Object value) {
      handleFieldChange(mLocalFieldId, mTarget, 0);
    }
  }
}
