// Replaces EasyPermissions' AppSettingsDialog: a dialog whose positive button opens this app's system settings for a result with the request code.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

public class AppSettingsDialog {
    private final Object host;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final int requestCode;
    private final int intentFlags;

    /** The host is an Activity or a Fragment; the theme is the platform's and the last argument is unused. */
    public AppSettingsDialog(Object host, int theme, String rationale, String title, String positiveButton, String negativeButton,
               int requestCode, int intentFlags, Object unused) {
        this.host = host;
        this.rationale = rationale;
        this.title = title;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.requestCode = requestCode;
        this.intentFlags = intentFlags;
    }

    /**
     * The dialog is shown over the host itself, not from a holder activity as in EasyPermissions.
     * So the negative button sends the host no activity result, where the library returns
     * RESULT_CANCELED for the request code.
     */
    public void show() {
        Context context = host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    settings.addFlags(intentFlags);
                    if (host instanceof Fragment) {
                        ((Fragment) host).startActivityForResult(settings, requestCode);
                    } else {
                        ((Activity) host).startActivityForResult(settings, requestCode);
                    }
                })
                .setNegativeButton(negativeButton, null)
                .show();
    }
}
