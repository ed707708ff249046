/*
 * Stand-in for the view-binding runtime (androidx.viewbinding), which no registry serves: the
 * type every generated binding implements, giving access to the root of its inflated layout.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
