/*
 * Application subclass that adds no behaviour of its own.
 */
package app.core.common;

import android.app.Application;

public class BaseApplication extends Application {
}
