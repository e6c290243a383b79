// Replaces androidx.fragment.app.FragmentTransaction under its obfuscated name (e = doAddOp, f = hide).
package b.n.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class z extends FragmentTransaction {
    protected z(FragmentManager manager) {
        super(manager);
    }

    public void e(int containerViewId, Fragment fragment, String tag, int command) {
        op(command, containerViewId, fragment, tag);
    }

    public z f(Fragment fragment) {
        op(4, 0, fragment, null);
        return this;
    }
}
