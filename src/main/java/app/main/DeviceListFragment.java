/*
 * Shows the controls for a mirror session and forwards the mute and stop actions to the hosting
 * activity, which must be a ServerCallback. It shares MainViewModel with MainFragment through the
 * activity scope, and it gives both itself and that model to its layout binding.
 */
package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import app.core.util.AppUtils;
import app.mirror.net.ServerCallback;
import app.ui.binding.BaseSourceBinding;

import androidx.lifecycle.ViewModelProvider;

public class DeviceListFragment extends Fragment {
    public MainViewModel viewModel;

    public BaseSourceBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (BaseSourceBinding) ViewDataBinding.inflateInternal(inflater, 2131492921, container, false, null);
        return binding.mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setSourceViewModel(this);
        // adjust status bar height
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, AppUtils.getStatusBarHeight(requireContext()), 0, 0);
        view.setLayoutParams(lp);

        // Because the model is scoped to the activity, this fragment sees the same MainViewModel
        // instance as MainFragment.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        binding.setSourceStateModel(viewModel);
    }

    /**
     * Whatever getActivity() returns must implement ServerCallback, or the cast throws ClassCastException.
     */
    public void toggleMute() {
        // scanState is set to 0 when MainViewModel is built, so the first call takes the mute
        // path.
        int mode = viewModel.scanState.getValue();
        // Mode 0 calls muteAudio. Every other mode calls unmuteAudio.
        if (mode == 0) {
            ((ServerCallback) getActivity()).muteAudio();
        } else {
            ((ServerCallback) getActivity()).unmuteAudio();
        }
    }

    /**
     * Forwards to the activity in the same way as toggleMute, with the same ServerCallback
     * requirement.
     */
    public void stopMirror() {
        ((ServerCallback) getActivity()).stopMirror();
    }

}
