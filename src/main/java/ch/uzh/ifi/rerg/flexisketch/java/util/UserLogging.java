/*
 * Buffers user-activity lines in memory and appends them to a file on request. Each log method
 * adds a type prefix and a ` -TS- <millis>` suffix, echoes the line at info level and queues it.
 * For example, `logState("x")` at 1000 ms queues "S: x -TS- 1000".
 */
package ch.uzh.ifi.rerg.flexisketch.java.util;

import ch.uzh.ifi.rerg.flexisketch.android.util.AndroidLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class UserLogging {
	
	/**
	 * A `Vector`, so appends from different threads are synchronized per call.
	 */
	private static Vector<String> logLines = new Vector<String>();
	
	public static void logMarked(String logLine) {
		String strMarked = "--- " + logLine + " -TS- " + System.currentTimeMillis();
		AndroidLogger.info(UserLogging.class.getSimpleName(), strMarked);
		logLines.add(strMarked);
	}
	
	public static void logPlain(String logLine) {
		logLine = logLine + " -TS- " + System.currentTimeMillis();
		AndroidLogger.info(UserLogging.class.getSimpleName(), logLine);
		logLines.add(logLine);
	}
	
	public static void logState(String logLine) {
		String stateLine = "S: " + logLine + " -TS- " + System.currentTimeMillis();
		AndroidLogger.info(UserLogging.class.getSimpleName(), stateLine);
		logLines.add(stateLine);
	}
	
	public static void logMessage(String logLine) {
		String messageLine = "MM: " + logLine + " -TS- " + System.currentTimeMillis();
		AndroidLogger.info(UserLogging.class.getSimpleName(), messageLine);
		logLines.add(messageLine);
	}
	
	private static void clearLogger() {
		logLines.clear();
		logLines = new Vector<String>(); // TODO figure out whether this is memory efficient
	}
	
	static void writeToFile(File logFile) {
		// create the directory where the logfile is to be stored
		logFile.getParentFile().mkdirs();
		
		// write logged data to file
		Vector<String> lines = new Vector<String>(logLines);
		try {
			// The `true` flag appends to an existing log file rather than overwriting it.
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
			try {
				for (int i = 0; i < lines.size(); i++) {
					bufferedWriter.write(lines.get(i));
					bufferedWriter.newLine();
				}
			} finally {
				bufferedWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// Removes only the first `lines.size()` entries, the ones just written, and leaves
		// anything queued during the write for the next call.
		logLines.subList(0, lines.size()).clear();
		AndroidLogger.debug(UserLogging.class.getSimpleName(), "Wrote user log to file");
	}

}
