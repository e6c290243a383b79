// Replaces androidx.fragment.app.Fragment: the manager calls the real-named hooks, which reach the obfuscated ones (R, h0, O, J).
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.HashMap;
import java.util.Map;

public class Fragment implements LifecycleOwner, ViewModelStoreOwner {
    /** mView */
    public View D;
    /** mAdded */
    public boolean j;
    /** mHost: the activity while attached */
    public Object r;
    /** mHidden */
    public boolean x;

    FragmentManager manager;
    int containerId;
    String tag;
    /** 0 detached, 1 created, 2 view created, 3 started, 4 resumed */
    private int state;
    private FragmentManager children;
    private Bundle arguments;
    private final Lifecycle lifecycle = new Lifecycle();
    private Lifecycle viewLifecycle;
    private LifecycleOwner viewOwner;
    private final Map<Class<?>, b.p.t> viewModels = new HashMap<>();

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public Map<Class<?>, b.p.t> getViewModelStore() {
        return viewModels;
    }

    /** getViewLifecycleOwner */
    public LifecycleOwner D() {
        return viewOwner;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        return viewOwner;
    }

    /** getActivity */
    public FragmentActivity g() {
        return (FragmentActivity) r;
    }

    public final FragmentActivity getActivity() {
        return g();
    }

    /** getContext */
    public Context m() {
        return g();
    }

    /** requireActivity */
    public final FragmentActivity m0() {
        if (r == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return g();
    }

    public final FragmentActivity requireActivity() {
        return m0();
    }

    /** requireContext */
    public final Context n0() {
        return m0();
    }

    public final Context requireContext() {
        return n0();
    }

    public final Resources getResources() {
        return n0().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    /** getChildFragmentManager */
    public final b.n.b.r j() {
        if (children == null) {
            children = new b.n.b.r(null, this);
            children.state = state;
        }
        return (b.n.b.r) children;
    }

    /** setArguments */
    public void r0(Bundle arguments) {
        this.arguments = arguments;
    }

    /** startActivityForResult: the result comes back to onActivityResult with the same request code. */
    public void w0(Intent intent, int requestCode) {
        m0().startActivityForResult(intent, m0().requestCode(this, requestCode));
    }

    /** The result comes back to onRequestPermissionsResult with the same request code. */
    public final void requestPermissions(String[] permissions, int requestCode) {
        m0().requestPermissions(permissions, m0().requestCode(this, requestCode));
    }

    /** onCreate */
    public void O(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R(inflater, container, savedInstanceState);
    }

    public View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        h0(view, savedInstanceState);
    }

    public void h0(View view, Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        J(requestCode, resultCode, data);
    }

    public void J(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Brings this fragment up or down to the given state, one step at a time. */
    void moveTo(int target) {
        while (state < target) {
            state++;
            if (state == 1) {
                r = manager.host();
                O(null);
                lifecycle.setState(Lifecycle.CREATED);
            } else if (state == 2) {
                createView();
            } else if (state == 3) {
                setStates(Lifecycle.STARTED);
            } else {
                onResume();
                setStates(Lifecycle.RESUMED);
            }
            if (children != null) {
                children.dispatch(state);
            }
        }
        while (state > target) {
            if (children != null) {
                children.dispatch(state - 1);
            }
            if (state == 4) {
                onPause();
                setStates(Lifecycle.STARTED);
            } else if (state == 3) {
                onStop();
                setStates(Lifecycle.CREATED);
            } else if (state == 2) {
                destroyView();
            } else {
                lifecycle.setState(Lifecycle.DESTROYED);
                r = null;
            }
            state--;
        }
    }

    private void setStates(int lifecycleState) {
        lifecycle.setState(lifecycleState);
        if (viewLifecycle != null) {
            viewLifecycle.setState(lifecycleState);
        }
    }

    private void createView() {
        ViewGroup container = containerId != 0 ? manager.container(containerId) : null;
        if (containerId != 0 && container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId)
                    + " for fragment " + this);
        }
        View view = onCreateView(LayoutInflater.from(g()), container, null);
        if (view == null) {
            return;
        }
        D = view;
        Lifecycle owned = new Lifecycle();
        owned.setState(Lifecycle.CREATED);
        viewLifecycle = owned;
        viewOwner = () -> owned;
        if (container != null) {
            container.addView(view);
        }
        if (x) {
            view.setVisibility(View.GONE);
        }
        onViewCreated(view, null);
    }

    private void destroyView() {
        if (D == null) {
            return;
        }
        viewLifecycle.setState(Lifecycle.DESTROYED);
        if (D.getParent() instanceof ViewGroup) {
            ((ViewGroup) D.getParent()).removeView(D);
        }
        D = null;
        viewLifecycle = null;
        viewOwner = null;
    }
}
