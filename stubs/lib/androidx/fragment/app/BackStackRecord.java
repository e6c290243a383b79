// Replaces androidx.fragment.app.BackStackRecord, the manager's transaction.
package androidx.fragment.app;

public class BackStackRecord extends FragmentTransaction {
    public BackStackRecord(FragmentManager manager) {
        super(manager);
    }

    /** No state is saved here, so this is commit. */
    public int commitAllowingStateLoss() {
        return commit();
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        op(REPLACE, containerViewId, fragment, null);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        op(SHOW, 0, fragment, null);
        return this;
    }
}
