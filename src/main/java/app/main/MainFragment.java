/*
 * Switches its child container between the Wi-Fi mirror page and DeviceListFragment whenever
 * mirrorState in the shared MainViewModel changes. Each change builds a new fragment and replaces
 * whatever is in the container. The swap goes through the child fragment manager, so both pages
 * live inside this fragment.
 */
package app.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.WifiMirrorFragment;

/**
 * Shows the Wi-Fi mirror page or the device list, depending on the mirror state.
 */
public class MainFragment extends Fragment {

    public MainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492919, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Activity scope makes this the same model DeviceListFragment uses. LiveData hands over
        // its current value on observe, so the page for the initial state appears at once.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        viewModel.mirrorState.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object val) {
                // Any state other than 0 shows the device list. For example, 1 replaces the mirror
                // page with a fresh DeviceListFragment.
                int state = (int) val;
                if (state == 0) {
                    Log.i("MainFragment", "onViewCreated WifiMirrorFragment");
                    FragmentManager fragmentManager = getChildFragmentManager();
                    BackStackRecord ft = new BackStackRecord(fragmentManager);
                    Bundle arguments = new Bundle();
                    Fragment fragment = new WifiMirrorFragment();
                    fragment.setArguments(arguments);
                    ft.replace(R.id.fragmentContainer, fragment);
                    // Allowing state loss lets the swap go through even if it arrives after the
                    // activity has saved its state. The swap is then not part of that saved state.
                    ft.commitAllowingStateLoss();
                } else {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    BackStackRecord ft = new BackStackRecord(fragmentManager);
                    ft.replace(R.id.fragmentContainer, new DeviceListFragment());
                    ft.commitAllowingStateLoss();
                }
            }
        });
    }
}
