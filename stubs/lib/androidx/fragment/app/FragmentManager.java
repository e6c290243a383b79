// Replaces androidx.fragment.app.FragmentManager: runs committed transactions on the main looper and keeps its fragments at its host's state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** the state its fragments are brought to (see Fragment.moveTo) */
    int state;

    /** The host is an activity, or for a child manager the parent fragment. */
    public FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentByTag(String tag) {
        // Searches from the first added; the library starts at the last added, then looks at
        // active fragments that are not added.
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    FragmentActivity host() {
        return parent != null ? parent.getActivity() : activity;
    }

    ViewGroup container(int id) {
        View found = parent != null ? parent.mView.findViewById(id) : activity.findViewById(id);
        return (ViewGroup) found;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(this::execPending);
    }

    void dispatch(int newState) {
        state = newState;
        execPending();
    }

    private void execPending() {
        while (!pending.isEmpty()) {
            for (FragmentTransaction.Op op : pending.remove(0).ops) {
                apply(op);
            }
        }
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.moveTo(state);
        }
    }

    private void apply(FragmentTransaction.Op op) {
        Fragment fragment = op.fragment;
        switch (op.command) {
            case FragmentTransaction.REPLACE:
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.containerId == op.containerId && old != fragment) {
                        added.remove(old);
                        old.moveTo(0);
                        old.mAdded = false;
                    }
                }
                // the new one is then added
            case FragmentTransaction.ADD:
                fragment.manager = this;
                fragment.containerId = op.containerId;
                fragment.tag = op.tag;
                fragment.mAdded = true;
                // A fragment already added stays in the list once; an ADD of one in the library
                // throws IllegalStateException.
                if (!added.contains(fragment)) {
                    added.add(fragment);
                }
                break;
            case FragmentTransaction.HIDE:
            case FragmentTransaction.SHOW:
                fragment.mHidden = op.command == FragmentTransaction.HIDE;
                if (fragment.mView != null) {
                    fragment.mView.setVisibility(fragment.mHidden ? View.GONE : View.VISIBLE);
                }
                break;
        }
    }
}
