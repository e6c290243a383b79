/*
 * Writes Android log entries under the tag "chatsdk" at error, warning and info levels, and writes
 * nothing unless the shared static enabled flag is true. Every level formats its arguments through
 * buildLogMessage, which adds a timestamp and the file, method and line of a caller frame.
 */
package app.chat3;

import android.util.Log;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {

	public static boolean enabled = false;

	public static void logError(String... msgs) {
		if(!enabled) {
			return;
		}
		Log.e("chatsdk", buildLogMessage(msgs));
	}
	
	public static void logErrorDetail(String... msgs) {
		if(!enabled) {
			return;
		}
		Log.e("chatsdk", buildLogMessage(msgs));
	}
	
	
	/**
	 * Puts a space after each argument, then appends " >>>>>>> " and the local time to the
	 * millisecond, so ("a","b") starts "a b  >>>>>>> "; a null varargs array gives an empty
	 * string.
	 */
	public static String buildLogMessage(String... msgs) {
		if(msgs != null) {
			String result = "";
			for(String msg:msgs ) {
				result += msg + " ";
			}
			result += " >>>>>>> ";

			Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			result += format.format(new Date()) + "; ";
			// Frame index 3 counts from buildLogMessage itself at index 0, so the location
			// reported depends on how many calls sit between the logging site and this method.
			result += new Exception().getStackTrace()[3].getFileName() != null ? new Exception().getStackTrace()[3].getFileName().replace(".java", "") + "; " : "; ";
			result += new Exception().getStackTrace()[3].getMethodName() != null ? new Exception().getStackTrace()[3].getMethodName() + "; " : "; ";
			result += "line: " + new Exception().getStackTrace()[3].getLineNumber();
			return result;
		} else {
			return "";
		}
	}
	public static void logInfo(String... msgs) {
		if(!enabled) {
			return;
		}
		Log.i("chatsdk", buildLogMessage(msgs));
	}
	
	public static void logWarning(String... msgs) {
		if(!enabled) {
			return;
		}
		Log.w("chatsdk", buildLogMessage(msgs));
	}

	public static void logInfoDetail(String... msgs) {
		if(!enabled) {
			return;
		}
		Log.i("chatsdk", buildLogMessage(msgs));
	}
}
