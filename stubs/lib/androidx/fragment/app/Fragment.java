// Replaces androidx.fragment.app.Fragment: the manager moves it through its states and calls its hooks.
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
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.HashMap;
import java.util.Map;

public class Fragment implements LifecycleOwner, ViewModelStoreOwner {
    public View mView;
    public boolean mAdded;
    /** the activity while attached */
    public Object mHost;
    public boolean mHidden;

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
    private final Map<Class<?>, ViewModel> viewModels = new HashMap<>();

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public Map<Class<?>, ViewModel> getViewModelStore() {
        return viewModels;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        // Null until onCreateView returns a view and after the view goes; the library has it from
        // before onCreateView and throws IllegalStateException when there is no view.
        return viewOwner;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) mHost;
    }

    public Context getContext() {
        return getActivity();
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return getActivity();
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getChildFragmentManager() {
        if (children == null) {
            children = new FragmentManager(null, this);
            children.state = state;
        }
        return children;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /** The result comes back to onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        // A requestCode keeps only its low 16 bits, and -1 still asks for a result; the library
        // throws IllegalArgumentException above 16 bits and starts without a result on -1.
        requireActivity().startActivityForResult(intent, requireActivity().requestCode(this, requestCode));
    }

    /** The result comes back to onRequestPermissionsResult with the same request code. */
    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissions(permissions, requireActivity().requestCode(this, requestCode));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                mHost = manager.host();
                // Always null: no state is saved or restored, unlike the library.
                onCreate(null);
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
                mHost = null;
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
        View view = onCreateView(LayoutInflater.from(getActivity()), container, null);
        if (view == null) {
            return;
        }
        mView = view;
        Lifecycle owned = new Lifecycle();
        owned.setState(Lifecycle.CREATED);
        viewLifecycle = owned;
        viewOwner = () -> owned;
        if (container != null) {
            container.addView(view);
        }
        if (mHidden) {
            view.setVisibility(View.GONE);
        }
        onViewCreated(view, null);
    }

    private void destroyView() {
        if (mView == null) {
            return;
        }
        viewLifecycle.setState(Lifecycle.DESTROYED);
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        viewLifecycle = null;
        viewOwner = null;
    }
}
