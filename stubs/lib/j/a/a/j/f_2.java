// Replaces EasyPermissions' SupportFragmentPermissionHelper: the fragment asks through its activity and gets the result back.
package j.a.a.j;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class f_2 extends e_2<Fragment> {
    public f_2(Fragment host) {
        super(host);
    }

    @Override
    public Context b() {
        return host.getContext();
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        host.requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return host.requireActivity().shouldShowRequestPermissionRationale(permission);
    }
}
