/*
 * Base fragment that logs under its subclass's name and opens another activity by class with a
 * plain explicit intent.
 */
package app.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public final String TAG = getClass().getSimpleName();

    public void openActivity(Class<?> activityClass) {
        requireActivity().startActivity(new Intent(getContext(), activityClass));
    }
}
