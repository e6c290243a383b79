// Replaces EasyPermissions' ActivityPermissionHelper: the activity asks the framework itself.
package j.a.a.j;

import android.app.Activity;
import android.content.Context;

class a_2 extends e_2<Activity> {
    a_2(Activity host) {
        super(host);
    }

    @Override
    public Context b() {
        return host;
    }

    @Override
    void requestDirectly(int requestCode, String[] permissions) {
        host.requestPermissions(permissions, requestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return host.shouldShowRequestPermissionRationale(permission);
    }
}
