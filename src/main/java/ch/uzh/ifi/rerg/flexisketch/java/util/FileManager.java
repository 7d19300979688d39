package ch.uzh.ifi.rerg.flexisketch.java.util;

import ch.uzh.ifi.rerg.flexisketch.android.util.AndroidLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static file, stream and zip helpers that perform no path policy of their own.
 */
public final class FileManager {

	/** Default constructor */
	private FileManager() {

	}

	// ////////////////////
	//
	// READ & WRITE FILES
	//
	// ////////////////////

	/**
	 * Read content of a file into a string.
	 * 
	 * @param file the file to read from
	 * @return a string with the content of the file
	 * @throws IOException
	 */
	public static String toString(File file) throws IOException {

		BufferedReader br = new BufferedReader(new FileReader(file));

		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			// Every line gets the platform separator appended, so the last line gains one even if
			// the file had none. An empty file yields "".
			sb.append(line).append(System.getProperty("line.separator"));
		}
		br.close();
		// The size is the character count divided by 1024, not the byte count.
		AndroidLogger.debug(FileManager.class.getSimpleName(), String.format("Read %.2f KiB from '%s'", (float) sb.length() / 1024, file.getAbsolutePath()));
		return sb.toString();
	}

	/**
	 * Write a string into a file on disk.
	 * 
	 * @param string string (e.g. xml) to be written to disk
	 * @param file the file to write the string into.
	 * @throws IOException
	 */
	public static void write(String string, File file) throws IOException {
		// Create directories up to but not including the file itself
		file.getParentFile().mkdirs();
		// FileWriter truncates an existing file and uses the default charset, the same one
		// FileReader uses in toString.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		bw.write(string);
		bw.close();
		AndroidLogger.debug(FileManager.class.getSimpleName(), String.format("Wrote %.2f KiB from '%s'", (float) string.length() / 1024, file.getAbsolutePath()));
	}

	// ////////////////////
	//
	// FILE MANIPULATIONS
	//
	// ////////////////////

	/** Deletes a directory recursively */
	public static void deleteFolderRecursive(File folder) {
		if (folder.isDirectory()) {
			// Children go first, because File.delete fails on a directory that is not empty.
			for (File child : folder.listFiles()) {
				deleteFolderRecursive(child);
			}
		}
		// The result is ignored, so a missing path or a failed delete passes silently.
		folder.delete();
	}

	/** Deletes a directory recursively, except for a few specified exceptions */
	public static void deleteFolderRecursive(File folder, Set<String> exceptions) {
		if (folder.isDirectory()) {
			for (File child : folder.listFiles()) {
				deleteFolderRecursive(child, exceptions);
			}
		}

		// A kept directory still loses its other children. A non-kept directory that still holds
		// kept files fails to delete because it is not empty. A null set deletes everything.
		if (exceptions == null || !exceptions.contains(folder.getName())) {
			folder.delete();
		}
	}

	/**
	 * Copies a single file.
	 * 
	 * @param src
	 *            the file to copy from.
	 * @param dst
	 *            the file to copy to.
	 * 
	 * @return true if success, false otherwise.
	 */
	public static boolean copy(File src, File dst) {
		try {
			// FileOutputStream does not create folders, so the destination's parent must already
			// exist.
			OutputStream out = new FileOutputStream(dst);
			InputStream in = new FileInputStream(src);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			try {
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				return false;
			}
		} catch (FileNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Extracts files from a zip file and saves them to the given directory.
	 * 
	 * @param zipFile
	 *            the zip file to be extracted.
	 * @param directory
	 *            the directory where the zip file will be extracted to.
	 * @throws IOException
	 */
	public static void extractZip(File zipFile, File directory) throws IOException {

		AndroidLogger.debug(FileManager.class.getSimpleName(), "Extract files from: " + zipFile.getAbsolutePath());

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		byte[] buf = new byte[1024];
		ZipEntry ze;
		// Extract files
		while ((ze = zis.getNextEntry()) != null) {

			File newFile = new File(directory, ze.getName());
			// Reject entries that would be written outside the target directory
			if (!newFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
				zis.close();
				throw new IOException("Zip entry outside target directory: " + ze.getName());
			}
			// Entries like "assets/pic.png" need their subfolder. Existing files with the same
			// name are overwritten, and other files in the directory are kept.
			newFile.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(newFile);

			// Transfer bytes from the ZIP file to the output file
			int len;
			while ((len = zis.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();

			// Close  entry
			zis.closeEntry();
		}
		zis.close();
	}

	/**
	 * Compresses all files from a directory (plus subfolders) to a zip file.
	 * 
	 * @param zipFile
	 *            the zip file to which all files will be compressed to.
	 * @param directory
	 *            the directory from which all files will be compressed (plus
	 *            subfolders).
	 * @return true if compression was successful, otherwise false.
	 */
	public static boolean compressZip(File zipFile, File directory) {

		AndroidLogger.debug(FileManager.class.getSimpleName(), "Compress files to: " + zipFile.getAbsolutePath());

		ZipOutputStream zos;
		try {
			// An existing zip of the same name is truncated.
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		} catch (FileNotFoundException e) {
			return false;
		}
		try {
			// The start directory is also the base, so entry names are relative to it.
			zip(directory, directory, zos);
			zos.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compresses all files from current directory (including subfolders).
	 * 
	 * @param directory
	 *            the directory from which all files will be compressed
	 * @param base
	 *            the root folder from which the relative path will be calculated
	 *            (needed for subfolders)
	 * @param zos the output stream to write the files to
	 * 
	 * @throws IOException
	 */
	private static void zip(File directory, File base, ZipOutputStream zos) throws IOException {

		byte[] buf = new byte[1024];
		for (File file : directory.listFiles()) {

			// Compress files; compress subdirectories recursively
			if (!file.isDirectory()) {

				FileInputStream in = new FileInputStream(file);

				// Add ZIP entry to output stream.
				zos.putNextEntry(new ZipEntry(file.getPath().substring(base.getPath().length() + 1)));

				// Transfer bytes from the file to the ZIP file
				int len;
				while ((len = in.read(buf)) != -1) {
					zos.write(buf, 0, len);
				}
				// Complete the entry
				in.close();

			} else {
				zip(file, base, zos);
			}
		}
	}

	/**
	 * Returns a list of filenames (without suffix) of the given files that
	 * end with the suffix.
	 * 
	 * @param directory
	 *            the files from which the filenames should be returned.
	 * 
	 * @return array list of filenames without suffix.
	 */
	public static ArrayList<String> getFileNames(File[] directory, String suffix) {

		ArrayList<String> fileNames = new ArrayList<String>();

		int sufLength = suffix.length();
		for (File f : directory) {
			// Matching is case-sensitive. With suffix ".zip", "plan.types.zip" yields
			// "plan.types"; with ".types.xml", "plan.types.xml" yields "plan".
			if (f.getName().endsWith(suffix)) {
				fileNames.add(f.getName().substring(0,
						f.getName().length() - sufLength));
			}
		}

		return fileNames;
	}
}
