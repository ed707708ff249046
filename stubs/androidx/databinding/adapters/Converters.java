/*
 * Stand-in for the data-binding runtime's adapters (androidx.databinding.adapters), which no
 * registry serves: turns a bound colour value into the drawable a background takes.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
  public static ColorDrawable convertColorToDrawable(int color) {
    return new ColorDrawable(color);
  }
}
