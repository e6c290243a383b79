// Replaces EasyPermissions' PermissionHelper: asks the framework, first showing the rationale where the system says to.
package pub.devrel.easypermissions.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class PermissionHelper<T> {
    final T host;

    PermissionHelper(T host) {
        this.host = host;
    }

    public static PermissionHelper<? extends Activity> newInstance(Activity host) {
        // Every activity gets ActivityPermissionHelper on API 23 and up; the library picks an
        // AppCompat helper for an AppCompatActivity.
        return Build.VERSION.SDK_INT < 23 ? new LowApiPermissionsHelper<>(host) : new ActivityPermissionHelper(host);
    }

    public abstract Context getContext();

    abstract void requestDirectly(int requestCode, String[] permissions);

    abstract boolean shouldShowRationale(String permission);

    /**
     * Permissions already held are reported as granted at once. Otherwise the rationale dialog comes
     * first when the system says to show one: its positive button asks, its negative one reports all as denied.
     */
    public void request(String rationale, String positiveButton, String negativeButton, int requestCode,
                        String[] permissions) {
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length], host);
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
        // A plain AlertDialog, lost on a configuration change; the library shows the rationale in
        // a DialogFragment that survives one.
        new AlertDialog.Builder(getContext())
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    if (host instanceof EasyPermissions.RationaleCallbacks) {
                        ((EasyPermissions.RationaleCallbacks) host).onRationaleAccepted(requestCode);
                    }
                    requestDirectly(requestCode, permissions);
                })
                .setNegativeButton(negativeButton, (dialog, which) -> {
                    if (host instanceof EasyPermissions.RationaleCallbacks) {
                        ((EasyPermissions.RationaleCallbacks) host).onRationaleDenied(requestCode);
                    }
                    if (host instanceof EasyPermissions.PermissionCallbacks) {
                        ((EasyPermissions.PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(permissions));
                    }
                })
                .show();
    }
}
