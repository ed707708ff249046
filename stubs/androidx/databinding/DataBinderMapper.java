/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry serves: the type
 * of each module's mapper, which turns a layout id and an inflated root into that layout's binding.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
  /** Returns null when this mapper does not own the layout. */
  public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId);

  public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId);

  /** Returns the layout id whose root carries the tag, or 0. */
  public abstract int getLayoutId(String tag);

  public abstract String convertBrIdToString(int id);

  /** The mappers of the modules this one depends on; they are merged along with it. */
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
