// Replaces androidx.fragment.app.FragmentTransaction (BackStackRecord extends it): a list of operations that commit hands to the manager.
package androidx.fragment.app;

import java.util.ArrayList;

public abstract class FragmentTransaction {
    static final int ADD = 1, REPLACE = 2, HIDE = 4, SHOW = 5;

    static final class Op {
        final int command;
        final int containerId;
        final Fragment fragment;
        final String tag;

        Op(int command, int containerId, Fragment fragment, String tag) {
            this.command = command;
            this.containerId = containerId;
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    final ArrayList<Op> ops = new ArrayList<>();
    private final FragmentManager manager;

    protected FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Command codes: 1 add, 2 replace, 4 hide, 5 show. */
    protected void op(int command, int containerId, Fragment fragment, String tag) {
        ops.add(new Op(command, containerId, fragment, tag));
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        op(ADD, containerViewId, fragment, null);
        return this;
    }

    public void doAddOp(int containerViewId, Fragment fragment, String tag, int command) {
        op(command, containerViewId, fragment, tag);
    }

    public FragmentTransaction hide(Fragment fragment) {
        op(HIDE, 0, fragment, null);
        return this;
    }

    /** The operations run on the main looper, or earlier when the host changes state. */
    public int commit() {
        // Committing the same transaction twice is not refused in this stub, unlike the library,
        // which throws IllegalStateException on the second commit.
        manager.enqueue(this);
        return -1;
    }
}
