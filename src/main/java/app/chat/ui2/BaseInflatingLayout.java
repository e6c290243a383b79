/*
 * A RelativeLayout that keeps the Context it was built with and uses it to inflate layout
 * resources into views that have no parent.
 */
package app.chat.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseInflatingLayout extends RelativeLayout {

    public Context context;

    public BaseInflatingLayout(Context context) {
        super(context);
        this.context = context;
    }

    public View inflateView(int resId) {
        return LayoutInflater.from(context).inflate(resId, null);
    }

}
