// Replaces androidx.databinding.adapters.TextViewBindingAdapter (Q = setText: only a changed text is set).
package b.h.b;

import android.text.TextUtils;
import android.widget.TextView;

public class f_2 {
    public static void Q(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0) || TextUtils.equals(text, old)) {
            return;
        }
        view.setText(text);
    }
}
