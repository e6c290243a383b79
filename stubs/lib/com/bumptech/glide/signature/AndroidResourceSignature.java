// Replaces Glide's AndroidResourceSignature: a key made of the night mode and the app version key.
package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

/**
 * Compared by identity here; Glide's compares the night mode and version.
 */
public class AndroidResourceSignature implements Key {
    private final int nightMode;
    private final Key applicationVersion;

    public AndroidResourceSignature(int nightMode, Key applicationVersion) {
        this.nightMode = nightMode;
        this.applicationVersion = applicationVersion;
    }
}
