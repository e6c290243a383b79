/*
 * Keeps decoded bitmaps in a synchronized, access-ordered map whose iteration starts at the least
 * recently read key, and tracks their summed byte size in currentSize against maxSize. Callers put
 * into entries directly, adjust currentSize themselves, then call trimToSize.
 */
package app.image.loader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {

    public Map<String, Bitmap> entries;
    public long currentSize = 0;
    public long maxSize = 500000L;

    public BitmapLruCache() {
        // Access order true makes each get move its key to the newest end, so trimToSize drops the
        // longest-unread bitmaps first.
        entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        // For example, a 256 MB heap limit gives a 32 MB cache.
        maxSize = Runtime.getRuntime().maxMemory() / 8;//最大内存的八分之一
    }

    /**
     * Evicts from the eldest end until currentSize is at most maxSize. Callers keep currentSize in
     * step with entries, holding the map's lock as this does.
     */
    public final void trimToSize() {
        synchronized (entries) {
            if (currentSize > maxSize) {
                Iterator<Map.Entry<String, Bitmap>> iterator = entries.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    currentSize -= sizeOf(entry.getValue());
                    iterator.remove();
                    if (currentSize <= maxSize)
                        break;
                }
            }
        }
    }

    public Bitmap get(String key) {
        try {
            if (!entries.containsKey(key)) {
                return null;
            } else {
                return entries.get(key);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public long sizeOf(Bitmap value) {
        if (value == null)
            return 0;
        // Pixel-buffer bytes: a 100-pixel-wide RGB_565 row takes 200 bytes, so 50 rows count as
        // 10000.
        return value.getRowBytes() * value.getHeight();
    }
}
