package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.content.Context;
import android.widget.Toast;

public class ErrorManager {
	
	/**
	 * Show an Android Toast message with a given Error ID
	 * @param errorCode Error Code (Resource ID)
	 * @param context Application Context that is needed for the Toast message
	 */
	public static void showError(int errorCode, Context context) {
		// Zero is never a valid resource ID, so it means "no error" and shows nothing.
		if(errorCode != 0)
			Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Runtime text gets the longer display time.
	 */
	public static void showError(String dynamicError, Context context) {
		Toast.makeText(context, dynamicError, Toast.LENGTH_LONG).show();
	}
	
}
