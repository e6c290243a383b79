// Replaces androidx.fragment.app.BackStackRecord (c/d = commit/commitAllowingStateLoss, g = replace, q = show).
package b.n.b;

import androidx.fragment.app.Fragment;

public class a_2 extends z {
    public a_2(r manager) {
        super(manager);
    }

    public int c() {
        return commit();
    }

    /** No state is saved here, so this is commit. */
    public int d() {
        return commit();
    }

    public z g(int containerViewId, Fragment fragment) {
        op(2, containerViewId, fragment, null);
        return this;
    }

    public z q(Fragment fragment) {
        op(5, 0, fragment, null);
        return this;
    }
}
