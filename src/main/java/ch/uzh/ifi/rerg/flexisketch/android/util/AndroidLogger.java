package ch.uzh.ifi.rerg.flexisketch.android.util;

import android.util.Log;

/**
 * Prints to the Android logcat.
 */
public class AndroidLogger {

	/**
	 * Logs an error message.
	 * 
	 * @param className
	 *            : name of the class that logs the message
	 * @param error
	 *            : error message
	 */
	public static void error(String className, String error) {
		// className becomes the logcat tag, so filtering logcat by a class name finds that class's
		// messages.
		Log.e(className, error);
	}

	/**
	 * Logs an info message.
	 * 
	 * @param className
	 *            : name of the class that logs the message
	 * @param info
	 *            : info message
	 */
	public static void info(String className, String info) {
		Log.i(className, info);
	}

	/**
	 * Logs a debug message.
	 * 
	 * @param className
	 *            : name of the class that logs the message
	 * @param text
	 *            : debug message
	 */
	public static void debug(String className, String text) {
		Log.d(className, text);
	}

}
