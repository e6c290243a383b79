/*
 * Base service whose subclasses show long toasts through the application context, so no activity
 * is needed.
 */
package app.base;

import android.app.Service;
import android.widget.Toast;

public abstract class BaseService extends Service {
    public void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
