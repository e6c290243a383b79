/*
 * Creates the folder under getCacheDir() with any missing parents when it is absent; an existing
 * folder is reused.
 */
package app.image.loader;

import android.content.Context;

import java.io.File;

/**
 * The folder of downloaded images (ImageLoader's mode 4), in the app's cache folder.
 */
public class DiskCache {
    public File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "xnimages");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
