// Replaces androidx.fragment.app.FragmentActivity: an Activity that moves its fragments with its own lifecycle and hands them their results.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {
    private final FragmentManager fragments = new FragmentManager(this, null);
    private final Lifecycle lifecycle = new Lifecycle();
    private final Map<Class<?>, ViewModel> viewModels = new HashMap<>();
    /** fragments that started an activity or a permission request; index + 1 is in the request code's upper bits */
    private final ArrayList<Fragment> requesters = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public Map<Class<?>, ViewModel> getViewModelStore() {
        return viewModels;
    }

    int requestCode(Fragment fragment, int requestCode) {
        // A fragment keeps one index for the activity's life, reused by its later requests; the
        // library gives each request its own index and frees it when the result comes.
        int index = requesters.indexOf(fragment);
        if (index < 0) {
            requesters.add(fragment);
            index = requesters.size() - 1;
        }
        return ((index + 1) << 16) | (requestCode & 0xffff);
    }

    private Fragment requester(int requestCode) {
        int index = (requestCode >> 16) - 1;
        return index >= 0 && index < requesters.size() ? requesters.get(index) : null;
    }

    private void move(int state, int lifecycleState) {
        fragments.dispatch(state);
        lifecycle.setState(lifecycleState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        move(1, Lifecycle.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        move(3, Lifecycle.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        move(4, Lifecycle.RESUMED);
    }

    @Override
    protected void onPause() {
        move(3, Lifecycle.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        move(2, Lifecycle.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        move(0, Lifecycle.DESTROYED);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = requester(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = requester(requestCode);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        }
    }
}
