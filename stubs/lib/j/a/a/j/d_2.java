// Replaces EasyPermissions' LowApiPermissionsHelper: before API 23 every permission is held from install, so nothing is asked.
package j.a.a.j;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class d_2<T> extends e_2<T> {
    public d_2(T host) {
        super(host);
    }

    @Override
    public Context b() {
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return false;
    }
}
