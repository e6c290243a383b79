package app.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.n.b.r;
import b.p.o;
import b.p.u;

import com.cyvidor.mirror.R;
import com.cyvidor.mirror.ui.main.WifiMirrorFragment;

/**
 * Shows the Wi-Fi mirror page or the device list, depending on the mirror state.
 */
public class MainFragment extends Fragment {

    public MainViewModel viewModel;

    @Override
    public void O(Bundle savedInstanceState) {
        super.O(savedInstanceState);

    }

    @Override
    public View R(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131492919, container, false);
    }

    @Override
    public void h0(View view, Bundle savedInstanceState) {
        // DeviceListFragment fetches MainViewModel with the same call and owner, so both fragments
        // read the same mirror and scan state.
        viewModel = new u(m0()).a(MainViewModel.class);

        // Every change to mirrorState replaces whatever fragment is in fragmentContainer.
        viewModel.mirrorState.e(D(), new o() {
            @Override
            public void c(Object val) {
                // Unboxing throws NullPointerException if null is ever set; the constructor starts
                // the value at 0.
                int state = (int) val;
                // Only 0 shows the Wi-Fi mirror page. Any other value, including values with no
                // meaning yet, shows the device list.
                if (state == 0) {
                    Log.i("MainFragment", "onViewCreated WifiMirrorFragment");
                    r fragmentManager = j();
                    b.n.b.a_2 ft = new b.n.b.a_2(fragmentManager);
                    Bundle arguments = new Bundle();
                    Fragment fragment = new WifiMirrorFragment();
                    fragment.r0(arguments);
                    ft.g(R.id.fragmentContainer, fragment);
                    ft.d();
                } else {
                    r fragmentManager = j();
                    b.n.b.a_2 ft = new b.n.b.a_2(fragmentManager);
                    ft.g(R.id.fragmentContainer, new DeviceListFragment());
                    ft.d();
                }
            }
        });
    }
}
