/*
 * Stand-in for the data-binding runtime's adapters (androidx.databinding.adapters), which no
 * registry serves: how a bound android:background expression reaches a view.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
  public static void setBackground(View view, Drawable drawable) {
    view.setBackground(drawable);
  }
}
