/*
 * Downloads an audio file over HTTP on a background thread into the configured audio directory,
 * then reports to a chat list item on the UI thread. doInBackground takes a URL and a target file
 * name, refuses names that resolve outside the directory, streams the response body to disk and
 * returns a Boolean. onPostExecute records the URL-to-path mapping only on success and then asks
 * the adapter to play the voice in either case. The listener is cast to ChatPanelItem, so a
 * non-null listener of any other type throws there.
 */
package app.voice;

import android.os.AsyncTask;

import app.chat.util.SdkUtils;
import app.valuation.popup.MessageAdapter.VoiceClickListener.ChatPanelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioDownloader extends AsyncTask {
	public File file;

	public interface DownloadListener{}

	public DownloadListener listener;

	public AudioDownloader(AudioDownloader.DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public Object doInBackground(Object[] params) {
		// params[0] is the URL and params[1] the file name; fewer than two params throw here,
		// outside the try, so the exception is not caught by this method.
		String[] args = {(String) params[0], (String) params[1]};
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(args[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			File folder = new File((String) SdkUtils.getSettings().get("xn_audio_dir"));
			if(!folder.exists()){
				folder.mkdirs();
			}
			file = new File(folder, args[1]);
			// A name such as "../x.mp3" resolves outside the folder, so false is returned before
			// getResponseCode sends the request.
			if (!isInsideFolder(folder, file)) {
				return false;
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fos = new FileOutputStream(file);
				is = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} else {
				return false;
			}
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			// a downloaded mp3 gets an .amr name
			if (file.getName().endsWith("mp3")) {
				// The base name is cut at the first dot, so "a.b.mp3" becomes "a.amr"; a name
				// "xmp3" with no dot gives indexOf -1, substring throws, and the catch deletes the
				// file and returns false.
				String baseName = file.getName().substring(0,
						file.getName().indexOf('.'));

				String newName = baseName + ".amr";
				file.renameTo(new File(folder, newName));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// a partly written file is not kept
			if (fos != null) {
				// fos is non-null only once the output file was opened, so nothing is deleted when
				// the failure came earlier.
				file.delete();
			}
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// Appending "." and taking the canonical path resolves ".." and symlinks, and the trailing
		// separator keeps a sibling directory such as "audio2" from matching "audio".
		String basePath = new File(folder, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);
		if (this.listener != null) {
			ChatPanelItem item=(ChatPanelItem) listener;
			// Only a downloaded file is kept; without one, playVoice just sets the icon back.
			if ((Boolean) result) {
				item.outer.adapter.downloadedPaths.put(item.outer.url, item.outer.path);
			}
			item.outer.adapter.playVoice(item.outer.type, item.outer.path, item.outer.image, 0);
		}
	}
}
