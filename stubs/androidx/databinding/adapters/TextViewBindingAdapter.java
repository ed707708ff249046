/*
 * Stand-in for the data-binding runtime's adapters (androidx.databinding.adapters), which no
 * registry serves: how a bound android:text expression reaches a TextView.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
  /**
   * Leaves the view alone when the text would not change, so a rebind keeps the cursor and spans
   * of an unchanged text; null counts as the same as an empty text.
   */
  public static void setText(TextView view, CharSequence text) {
    CharSequence oldText = view.getText();
    if (text == oldText || (text == null && oldText.length() == 0)) {
      return;
    }
    if (text != null && !(text instanceof android.text.Spanned) && TextUtils.equals(text, oldText)) {
      return;
    }
    view.setText(text);
  }
}
