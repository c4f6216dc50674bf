/*
 * Writes messages to the Android log under one fixed tag, splitting long text so each log call
 * carries at most 1000 characters; debug output appears only in debug mode, while info, warning
 * and error output is written either way.
 */
package ads;

import android.text.TextUtils;
import android.util.Log;

import com.valvozo.android.ColorTvSdk;

public class SdkLog {

	// Messages are logged in chunks of at most max_log characters each.
	public static void logDebug(final String message) {
		if (ColorTvSdk.isDebugMode()) {
			if (message != null) {
				int max_log = 1000;
				// Runs length/1000 + 1 times: a 2500-character message logs 0-1000, 1000-2000 and
				// 2000-2500, and an empty message logs one empty line.
				for (int i = 0; i <= message.length() / max_log; i++) {
					int start = i * max_log;
					int end = (i + 1) * max_log;
					end = end > message.length() ? message.length() : end;
					Log.d("ColorTvSdk", message.substring(start, end));
				}
			} else {
				Log.d("ColorTvSdk", "null");
			}
		}

	}

	public static void logInfo(final String message) {
		if (message != null) {
			int max_log = 1000;
			for (int i = 0; i <= message.length() / max_log; i++) {
				int start = i * max_log;
				int end = (i + 1) * max_log;
				end = end > message.length() ? message.length() : end;
				Log.i("ColorTvSdk", message.substring(start, end));
			}
		} else
			Log.i("ColorTvSdk", "null");
	}

	public static void logWarning(final String message) {
		if (message != null) {
			int max_log = 1000;
			for (int i = 0; i <= message.length() / max_log; i++) {
				int start = i * max_log;
				int end = (i + 1) * max_log;
				end = end > message.length() ? message.length() : end;
				Log.w("ColorTvSdk", message.substring(start, end));
			}
		} else
			Log.w("ColorTvSdk", "null");
	}

	public static void logError(final String error) {
		if (error != null) {
			int max_log = 1000;
			for (int i = 0; i <= error.length() / max_log; i++) {
				int start = i * max_log;
				int end = (i + 1) * max_log;
				end = end > error.length() ? error.length() : end;
				Log.e("ColorTvSdk", error.substring(start, end));
			}
		} else {
			Log.e("ColorTvSdk", "null");
		}
	}

	/**
	 * Logs the message only when it is non-empty and prints the stack trace only in debug mode, so
	 * outside debug mode the exception itself is not logged.
	 */
	public static void logException(Exception ex, String message) {
		if (!TextUtils.isEmpty(message))
			logError(message);
		if (ColorTvSdk.isDebugMode())
			ex.printStackTrace();
	}

}
