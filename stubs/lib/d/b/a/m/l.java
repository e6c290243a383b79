// Replaces Glide's RequestManagerRetriever (b = get(Context), f = supportFragmentGet).
package d.b.a.m;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import d.b.a.b_2;
import d.b.a.h_2;

public class l {
    public h_2 b(Context context) {
        return new h_2(b_2.b(context), context);
    }

    public h_2 f(Context context, FragmentManager fragmentManager, Fragment parentHint, boolean isParentVisible) {
        return new h_2(b_2.b(context), context);
    }
}
