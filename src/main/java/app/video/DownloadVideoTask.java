/*
 * Downloads a URL in the background into the file at path and hands the absolute path to a
 * DownloadCallback on the main thread. doInBackground reads the URL from the first execute
 * argument, creates missing parent folders, and streams the body of a 200 response into the file.
 * onPostExecute passes on a non-empty result.
 */
package app.video;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download remote file task
 */
public class DownloadVideoTask extends AsyncTask {

    public String path;
    public DownloadCallback callback;

    /**
     * @param path     the target path
     * @param callback the callback to notify the caller
     */
    public DownloadVideoTask(String path, DownloadCallback callback) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public Object doInBackground(Object[] params) {
        String urlStr = (String) params[0];
        String res = null;

        InputStream in = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");

            File file = new File(this.path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Only a 200 response writes the file; other codes skip the copy.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fos = new FileOutputStream(file);
                in = conn.getInputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = in.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            }
            res = file.getAbsolutePath();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        // Null when any exception occurred, which onPostExecute treats as nothing to report.
        return res;
    }

    @Override
    public void onPostExecute(Object result) {
        String res = (String) result;
        super.onPostExecute(res);
        // The callback is skipped for a null or empty result, so callers hear nothing on failure.
        if (!TextUtils.isEmpty(res)) {
            callback.notifyResult(res);
        }
    }

    /**
     * Result async notification
     */
    public interface DownloadCallback {

        void notifyResult(String path);
    }
}
