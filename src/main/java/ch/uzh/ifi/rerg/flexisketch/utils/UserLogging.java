/*
 * Collects user actions as timestamped lines in a shared static buffer, echoing each one to the
 * Android info log. The one-letter methods add different prefixes (none, "--- ", "S: ", "MM: ")
 * before a " -TS- " millisecond timestamp, and the log* methods forward to them. writeToFile
 * appends the buffer to a file and then empties it.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This class can be used to log pop-ups and clicks.
 */
public class UserLogging {
	
	private static Vector<String> logLines = new Vector<String>();
	
	
	public static void a(String text) {
		text = "--- " + text + " -TS- " + System.currentTimeMillis();
		Log.i(UserLogging.class.getSimpleName(), text);
		logLines.add(text);
	}
	
	public static void n(String text) {
		text += " -TS- " + System.currentTimeMillis();
		Log.i(UserLogging.class.getSimpleName(), text);
		logLines.add(text);
	}
	
	public static void s(String text) {
		text = "S: " + text + " -TS- " + System.currentTimeMillis();
		Log.i(UserLogging.class.getSimpleName(), text);
		logLines.add(text);
	}
	
	public static void m(String metamodel) {
		metamodel = "MM: " + metamodel + " -TS- " + System.currentTimeMillis();
		Log.i(UserLogging.class.getSimpleName(), metamodel);
		logLines.add(metamodel);
	}
	
	/**
	 * The names MainActivity logs under: plain notes, clicks ("--- ") and the metamodel
	 * menus ("MM: ").
	 */
	public static void log(String text) {
		n(text);
	}
	
	public static void logNote(String text) {
		n(text);
	}
	
	public static void logClick(String text) {
		a(text);
	}
	
	public static void logMenu(String text) {
		m(text);
	}
	
	private static void clearLogger(){
		logLines.clear();
		logLines = new Vector<String>();
	}
	
	/**
	 * Opens the file in append mode; the buffer is cleared afterwards even if writing failed.
	 */
	public static void writeToFile(File file){
		file.getParentFile().mkdirs();
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
			try {
				int i;
				for(i = 0; i < logLines.size(); i++){
					bw.write(logLines.get(i));
					bw.newLine();			
				}
			} finally {
				bw.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		clearLogger();
		Log.d(UserLogging.class.getSimpleName(), "Wrote user log to file");

	}

}
