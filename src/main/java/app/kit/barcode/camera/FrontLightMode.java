/*
 * Names the two torch modes and reads the chosen one from shared preferences, with OFF when
 * nothing is stored.
 */
package app.kit.barcode.camera;

import android.content.SharedPreferences;

/**
 * When the torch is used: AUTO switches it by the light sensor (AmbientLightManager), OFF leaves it
 * to the volume keys.
 */
public enum FrontLightMode {

    AUTO,
    OFF;

    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    // xml/preferences holds the default.
    public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
        // valueOf throws IllegalArgumentException unless the stored text is exactly AUTO or OFF.
        return valueOf(sharedPrefs.getString(KEY_FRONT_LIGHT_MODE, OFF.name()));
    }
}
