// Stand-in for Helpshift's Log: writes to the Android log.
package com.helpshift;

public class Log {
	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
