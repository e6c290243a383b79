// Replaces EasyPermissions' PermissionHelper (b = getContext, c = newInstance): asks the framework, first showing the rationale where the system says to.
package j.a.a.j;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;

public abstract class e_2<T> {
    final T host;

    e_2(T host) {
        this.host = host;
    }

    public static e_2<? extends Activity> c(Activity host) {
        return Build.VERSION.SDK_INT < 23 ? new d_2<>(host) : new a_2(host);
    }

    public abstract Context b();

    abstract void requestDirectly(int requestCode, String[] permissions);

    abstract boolean shouldShowRationale(String permission);

    /**
     * Permissions already held are reported as granted at once. Otherwise the rationale dialog comes
     * first when the system says to show one: its positive button asks, its negative one reports all as denied.
     */
    public void request(String rationale, String positiveButton, String negativeButton, int requestCode,
                        String[] permissions) {
        if (d.g.a.a_2.e(b(), permissions)) {
            d.g.a.a_2.h(requestCode, permissions, new int[permissions.length], host);
            return;
        }
        boolean explain = false;
        for (String permission : permissions) {
            explain |= shouldShowRationale(permission);
        }
        if (!explain) {
            requestDirectly(requestCode, permissions);
            return;
        }
        new AlertDialog.Builder(b())
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    if (host instanceof j.a.a.d_2) {
                        ((j.a.a.d_2) host).f(requestCode);
                    }
                    requestDirectly(requestCode, permissions);
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    if (host instanceof j.a.a.d_2) {
                        ((j.a.a.d_2) host).p(requestCode);
                    }
                    if (host instanceof j.a.a.c_2) {
                        ((j.a.a.c_2) host).h(requestCode, Arrays.asList(permissions));
                    }
                })
                .show();
    }
}
