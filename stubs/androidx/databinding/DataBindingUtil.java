/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry serves: inflates
 * a data-binding layout and finds its binding through the mappers. The mapper asked is the
 * app-level androidx.databinding.DataBinderMapperImpl, which the program supplies and which merges
 * the module mappers; it is loaded by name on first use.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DataBindingUtil {
  private static final String APP_MAPPER = "androidx.databinding.DataBinderMapperImpl";

  private static DataBinderMapper sMapper;

  private DataBindingUtil() {
  }

  /** This code never sets a default component, so there is none. */
  @Nullable
  public static DataBindingComponent getDefaultComponent() {
    return null;
  }

  /**
   * Inflates layoutId and returns its binding. With a parent and attachToParent, the layout's
   * root is the view just added to the parent, and that is what gets bound.
   */
  public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater,
      int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable DataBindingComponent bindingComponent) {
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (parent != null && attachToParent) {
      view = parent.getChildAt(parent.getChildCount() - 1);
    }
    return bind(bindingComponent, view, layoutId);
  }

  /** Asks the mappers for the binding of root, inflated from layoutId; null if none owns it. */
  @SuppressWarnings("unchecked")
  static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
      int layoutId) {
    return (T) mapper().getDataBinder(bindingComponent, root, layoutId);
  }

  private static synchronized DataBinderMapper mapper() {
    if (sMapper == null) {
      try {
        java.lang.reflect.Constructor<?> constructor =
            Class.forName(APP_MAPPER).getDeclaredConstructor();
        constructor.setAccessible(true);
        sMapper = (DataBinderMapper) constructor.newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No app-level data-binding mapper " + APP_MAPPER, e);
      }
    }
    return sMapper;
  }
}
