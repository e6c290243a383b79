// Replaces androidx.fragment.app.FragmentManager under its obfuscated name (H = findFragmentByTag).
package b.n.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class r extends FragmentManager {
    public r(FragmentActivity activity, Fragment parent) {
        super(activity, parent);
    }

    public Fragment H(String tag) {
        return find(tag);
    }
}
