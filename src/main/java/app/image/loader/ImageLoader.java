/*
 * Loads images off the UI thread into ImageViews, or in mode 5 saves a page to a local file and
 * points a WebView at it. display sets the placeholder, serves a memory-cache hit at once, and
 * otherwise queues a LoadTask on a thread pool. The task reads the disk file or downloads it,
 * decodes a downsampled bitmap, stores it in the shared BitmapLruCache, and posts a DisplayTask to
 * the view's Activity. pendingViews maps each ImageView to the key it last asked for, so stale
 * results are dropped, and loadingUrls lets only one task per key load at a time.
 */
package app.image.loader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;

import app.util.AppUtils;
import app.chat3.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {
    public static ImageLoader instance = null;
    public DiskCache diskCache;
    public Context appContext;
    /**
     * Overwritten by every display call, so DisplayTask notifies whichever handler was passed most
     * recently, not the one tied to its own request.
     */
    public Handler handler;                                                                          //图片显示后的handler
    public BitmapLruCache memoryCache;                                                               //内存缓存
    /**
     * Weak keys let a discarded view be collected without explicit removal; the value is the key
     * most recently requested for that view.
     */
    public Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());                     // 看图片是否正在下载图片
    public Executor executor;
    public int screenWidth;
    public boolean loadingEnabled = true;                                                           //是否开启异步加载图片线程
    public Bitmap lastBitmap = null;
    public Set<String> loadingUrls;                                                                //正在下载中或等待下载的网址

    public ImageLoader(Context context) {
        this.memoryCache = new BitmapLruCache();
        appContext = context.getApplicationContext();
        // Used as both the requested width and height when decoding, so images are sampled to
        // roughly screen-width squares.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A cached pool creates threads on demand with no fixed cap; each thread gets the
        // factory's priority 6 and a numbered name.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(6, "Acme-imload"));
        loadingUrls = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Reads the file twice: the first pass only fills options with the image bounds, and the
     * second decodes at the sample size derived from them. Any Exception yields null.
     */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of each dimension, so a 2000x1600 image becomes
            // 500x400.
            decodeOptions.inSampleSize = AppUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            InputStream decodeStream = new FileInputStream(file);

            Bitmap bitmap = null;
            try {
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeOptions.inPurgeable = true;
                decodeOptions.inInputShareable = true;
                decodeOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            } catch (OutOfMemoryError er) {
                // Out of memory raises the sample size fourfold, e.g. 2 becomes 8, and decoding is
                // tried once more.
                decodeOptions.inSampleSize *= 4;
                bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            } finally {
                inputStream.close();
                decodeStream.close();
            }
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mode 5 targets the WebView, modes 3 and 7 bypass the memory-cache lookup, and mode 6 shows a
     * grayscale copy; a url of "localresid" just shows defaultId.
     */
    public void display(int mode, String url, String key, ImageView imageView, WebView webView, int defaultId, int failId, Handler uiHandler) {
        // A null or blank key falls back to the url, which then serves as both the disk path and
        // the download address.
        key = (key == null || key.trim().length() == 0) ? url : key;

        this.handler = uiHandler; // 将handler回调类传递出去

        LoadRequest request;
        Bitmap updated = null;
        int skipCache = 0;

        // Mode 5 neither touches the ImageView nor registers it in pendingViews, so its task is
        // always queued.
        if (mode != 5) {
            if (url != null && url.equals("localresid")) {
                imageView.setImageResource(defaultId);
                skipCache = 1;
            } else {
                // Registering before the task runs means a later display call on the same view
                // replaces this key, and the older task sees the mismatch in isViewReused.
                pendingViews.put(imageView, key);
                if (mode == 3 || mode == 7) {
                    // modes 3 and 7 skip the memory cache

                } else if (imageView != null) {
                    imageView.setImageResource(defaultId);
                    updated = memoryCache.get(key);
                    if (updated != null) {
                        // The cache holds the colour version, so mode 6 converts it again on every
                        // hit.
                        imageView.setImageBitmap(mode == 6 ? toGrayscale(updated) : updated);
                        skipCache = 1;

                    }
                }
            }
        }

        // A task is queued on a cache miss, in modes 3, 5 and 7, and never when loadingEnabled is
        // false.
        if (skipCache == 0 && loadingEnabled) {
            request = new LoadRequest(url, key, imageView, webView, screenWidth, failId);
            executor.execute(new LoadTask(request, mode));
        }
    }

    /**
     * fullPath names the local file and url the remote address; the disk file is tried first and
     * the network only if that yields nothing.
     */
    public final Bitmap loadBitmap(String fullPath, String url, int w, int h, int mode) {
        Bitmap bitmap = null;
        File cacheFile = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            if (mode == 4) {
                // In mode 4 the file is named after the url's hash code inside diskCache.cacheDir
                // and fullPath is ignored.
                diskCache = new DiskCache(appContext);
                cacheFile = new File(diskCache.cacheDir, String.valueOf(url.hashCode()));

            } else {
                // "/a/b/c.jpg" splits at the last slash into directory "/a/b/" and name "c.jpg";
                // getCacheFile creates the directory.
                cacheFile = getCacheFile(fullPath.substring(0, fullPath.lastIndexOf("/") + 1), fullPath.substring(fullPath.lastIndexOf("/") + 1));
            }
            // A missing file has length 0, so it and any file of 1 MB or more are fetched again
            // and overwritten rather than decoded.
            if (cacheFile.length() > 0 && cacheFile.length() < 1024 * 1024) {
                bitmap = decodeSampledBitmap(cacheFile, w, h);
                if (bitmap != null)
                    return bitmap;
            }
            // With no usable file, a non-http or https address gives null.
            if (!URLUtil.isNetworkUrl(url))
                return null;
            String encodedUrl = encodeUrl(url);
            URL imageUrl = new URL(encodedUrl);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            int status = conn.getResponseCode();
            DebugLog.logError("网络响应失败,responseCode=" + status);
            if (status == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();

            } else if (conn.getResponseCode() / 10 == 30) {
                bitmap = loadBitmap(fullPath, conn.getHeaderField("Location"), w, h, mode);
                return bitmap;

            } else {
                DebugLog.logError("网络响应失败");
                return null;
            }
            // The body is saved to disk before decoding, so later requests for this file can skip
            // the network.
            os = new FileOutputStream(cacheFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            os.close();

            bitmap = decodeSampledBitmap(cacheFile, w, h);

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Creates any missing directories, then joins path and name by plain concatenation, so path
     * must already end with a separator.
     */
    public final File getCacheFile(String path, String name) {
        File cacheFile = null;
        try {
            cacheFile = new File(path);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();

            }
            cacheFile = new File(path + name);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return cacheFile;
    }

    /**
     * Draws the original through a zero-saturation colour matrix onto a new ARGB_4444 bitmap of
     * the same size; the original is left unchanged.
     */
    public final Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    /*
    // 检查这个ImageView （即将绑定一个URL）是否被另一个任务重用了。
     * */
    public boolean isViewReused(LoadRequest request) {
        String tag = pendingViews.get(request.imageView);
        // True when the view now wants a different key or was never registered, meaning the result
        // must not be shown on it.
        if (tag == null || !tag.equals(request.key))
            return true;
        return false;
    }

    /*
     * 网址中的多字节字符转义
     * */
    public final String encodeUrl(String urlString) {
        // Each character whose default-charset encoding exceeds one byte is replaced by its UTF-8
        // escape, e.g. "é" becomes "%C3%A9"; replace changes every occurrence at once, so repeats
        // are already gone on later passes.
        String res = urlString;
        if (urlString == null)
            return res;
        try {
            for (int i = 0; i < urlString.length(); i++) {
                if (("" + urlString.charAt(i)).getBytes().length > 1) {
                    String key = urlString.substring(i, i + 1);
                    res = res.replace(key,
                            URLEncoder.encode(key, "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return res;
    }

    /*
     *线程池工厂
     * */
    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static so every factory gets its own number: the first one's threads are named
         * "Acme-imload1-thread-1", "Acme-imload1-thread-2" and so on.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(int priority, String name) {
            this.priority = priority;
            SecurityManager securityManager = System.getSecurityManager();
            group = (securityManager != null) ? securityManager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = name +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(group, runnable,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (thread.isDaemon())
                thread.setDaemon(false);
            // Priority 6 here is one above Thread.NORM_PRIORITY.
            thread.setPriority(priority);
            return thread;
        }
    }

    /**
     * width is used for both decode dimensions; placeholderResId carries display's failId and is
     * shown when loading fails.
     */
    public class LoadRequest {
        public String key;
        public String url;
        public ImageView imageView;
        public WebView webView;
        public int width;
        public int placeholderResId;

        public LoadRequest(String url, String key, ImageView imageView, WebView webView, int width, int placeholderResId) {
            this.url = url;
            this.key = key;
            this.imageView = imageView;
            this.webView = webView;
            this.width = width;
            this.placeholderResId = placeholderResId;
        }
    }

    public class LoadTask implements Runnable {
        public LoadRequest request;
        public int mode = 1;

        public LoadTask(LoadRequest request, int mode) {
            this.request = request;
            this.mode = mode;
        }

        @Override
        public void run() {
            if (mode != 5) {
                if (isViewReused(request))
                    return;

                // The unlocked check is only a quick exit; the locked contains-and-add below makes
                // the claim atomic, so only one task per key proceeds, and a duplicate's view
                // keeps whatever display set.
                if (loadingUrls.contains(request.key))
                    return;
                synchronized (LoadTask.class) {
                    if (loadingUrls.contains(request.key)) {
                        return;
                    }
                    loadingUrls.add(request.key);
                }

                // The request's url is passed as the disk file path and its key as the download
                // address. The bitmap is this task's own, not shared with the other pool threads.
                Bitmap bitmap = loadBitmap(request.url, request.key, request.width, request.width, mode);
                // Released whether or not a bitmap came back, so a failed key can be retried by a
                // later request.
                loadingUrls.remove(request.key);
                if (bitmap != null) {
                    // Mode 3 neither reads nor writes the memory cache.
                    if (mode != 3) {
                        BitmapLruCache cache = memoryCache;
                        String cacheKey = request.key;
                        try {
                            // Writes into the map directly, so currentSize must be kept in step by
                            // hand, under the map's lock: subtract the replaced entry, add the new
                            // one, then trim.
                            synchronized (cache.entries) {
                                if (cache.entries.containsKey(cacheKey)) {
                                    cache.currentSize -= cache.sizeOf(cache.entries.get(cacheKey));
                                }
                                cache.entries.put(cacheKey, bitmap);
                                cache.currentSize += cache.sizeOf(bitmap);
                                cache.trimToSize();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        //如果内存有图片原地址的缓存，而不是该地址的缓存，则删除内存的老的图片地址缓存以节约内存。
                        if (!request.key.equals(request.url) && memoryCache.get(request.url) != null) {
                            memoryCache.entries.remove(request.url);

                        }
                    }

                    // Conversion comes after caching so the cache keeps the colour bitmap.
                    if (mode == 6) {
                        bitmap = toGrayscale(bitmap);
                    }
                }
                // 该下载图片的任务是否被重用于其它 view 对象
                if (isViewReused(request))
                    return;
                DisplayTask displayTask = new DisplayTask(bitmap, request, null, mode);
                // With no ImageView the bitmap is still cached but nothing is displayed.
                if (request.imageView == null)
                    return;
                Context context = request.imageView.getContext();
                // Unwraps ContextWrapper layers and posts the display to each Activity found on
                // the way; a view whose context chain has no Activity is never updated.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        try {
                            ((Activity) context).runOnUiThread(displayTask);
                        } catch (Exception e) {
                        }
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            } else {
                // Here url is the local file path and key the download address; an existing file
                // is used as is, otherwise a 200 response body is written to it.
                String url = request.url;
                String key = request.key;
                String path = null;
                try {
                    File file = new File(url);
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(key)).openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(30000);
                        conn.setInstanceFollowRedirects(true);
                        conn.setDoInput(true);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            FileOutputStream os = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buf, 0, buf.length)) != -1) {
                                os.write(buf, 0, len);
                            }
                            is.close();
                            os.close();
                        }
                        path = file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DisplayTask displayTask = new DisplayTask(null, request, path, mode);
                if (request.webView == null)
                    return;
                Context context = request.webView.getContext();
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        try {
                            ((Activity) context).runOnUiThread(displayTask);
                        } catch (Exception e) {
                        }
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        }
    }

    public class DisplayTask implements Runnable {
        public Bitmap bitmap;
        public LoadRequest request;
        public int mode = 1;
        public String path;

        public DisplayTask(Bitmap bitmap, LoadRequest request, String path, int mode) {
            this.bitmap = bitmap;   //显示位图
            this.request = request; //加载请求
            this.path = path; //网页本地化的路径
            this.mode = mode; //显示的模式

        }

        @Override
        public void run() {
            if (mode != 5) {
                // Sent before the reuse check, so the handler hears of every finished load even
                // when this view is not updated.
                if (handler != null) {
                    //显示完成通知 handler
                    handler.sendEmptyMessage(100);

                }
                if (isViewReused(request))
                    return;
                if (bitmap != null) {
                    // imageView is non-null here because LoadTask returns before posting when it
                    // is null.
                    request.imageView.setImageBitmap(bitmap);
                } else {
                    request.imageView.setImageResource(request.placeholderResId);
                }
            } else {
                if (request.webView == null) {
                    return;
                }
                String loadUrl = "file://" + path;
                request.webView.loadUrl(loadUrl);
            }

        }
    }
}
