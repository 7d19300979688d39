package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage.MessageContent;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the on-disk layout. The working directory "state" holds editor.xml and
 * typeSet.xml. Saved sketches are sketches/<name>.zip and libraries are
 * typelibraries/<name>.types.zip. The old format is a loose <name>.xml or <name>.types.xml
 * directly in the external files directory. Failures are published to the user through the
 * MessageManager, and the public methods return whether they succeeded.
 */
public class DataManager {

	private static final Logger log = LoggerFactory.getLogger(DataManager.class);

	/** Default constructor */
	private DataManager() {
	}

	// /////////////////////
	//
	// SAVE OPERATIONS
	//
	// /////////////////////


	/**
	 * Saves the current sketch and type library into the working directory.
	 * 
	 * @param model the model to save.
	 * @return true if both files were written
	 */
	public static boolean saveAll(File externalFilesDir, Model model) {

		// Define file
		File sketchFile = getSketchXMLFile(externalFilesDir);

		// Save current sketch
		MessageContent sketchError = saveSketch(model, sketchFile);

		// Define file
		File typeLibFile = getTypeLibraryXMLFile(externalFilesDir);

		// Save current library
		MessageContent libraryError = saveTypeLibrary(model.getTypeLibrary(), typeLibFile);

		return publish(sketchError != null ? sketchError : libraryError);
	}

	/**
	 * Save the current sketch to disk in a single zip file.
	 * 
	 * @param fileName name of the file to save the data in.
	 * @return true if everything was ok
	 */
	public static boolean saveAll(File externalFilesDir, Model model, String fileName) {

		// Only the zip step can set an error here. Failures while writing the XML files inside
		// saveAll are reported there.
		MessageContent error = null;
		File sketchesDir = getSketchesDir(externalFilesDir);

		log.debug(Logging.NEUTRAL, "Save zip file: {}", fileName);
		File zipFile = new File(sketchesDir, fileName + ".zip");

		// Writes editor.xml and typeSet.xml into the working directory first, so the archive holds
		// the current state.
		saveAll(externalFilesDir, model);

		// Entry names are relative to the working directory, so retrieveSketch can extract the
		// archive straight back into it.
		boolean success = FileManager.compressZip(zipFile, getWorkingDirectory(externalFilesDir));

		// Return an error to the user if writing to a file was not successful
		if (!success) {
			error = MessageContent.ERR_WRITING_FAILED;
		}

		return publish(error);
	}

	/**
	 * Saves the current typeLibrary to a zip file.
	 * 
	 * @param fileName name of the file (without extension). Final extension will
	 *            be '.types.zip'.
	 * 
	 * @return true if the library was saved
	 */
	public static boolean saveTypeLibrary(File externalFilesDir, String fileName, TypeLibrary typeLibrary) {

		// The library XML is staged in temp, which is emptied first so no earlier export leaks
		// into the archive. Temp is removed afterwards whatever the outcome. Pictures are part of
		// the XML, as Base64 text.
		MessageContent error = null;
		File tempDir = getTempDir(externalFilesDir, true);

		File libZipFile = new File(getTypeLibrariesDir(externalFilesDir), fileName + ".types.zip");

		// Written into temp under its own name. The archive then holds <name>.types.xml, and
		// retrieveTypeLibrary expects exactly that layout.
		File libXMLFile = new File(tempDir, fileName + ".types.xml");
		error = saveTypeLibrary(typeLibrary, libXMLFile);

		if (error == null) {
			// Zip files from temp directory
			boolean success = FileManager.compressZip(libZipFile, new File(externalFilesDir, Configurations.TEMP_DIRECTORY));
			if (!success) {
				error = MessageContent.ERR_WRITING_FAILED;
			}
		}

		// Delete the temporary directory
		FileManager.deleteFolderRecursive(tempDir);

		return publish(error);
	}

	/**
	 * Saves the sketch as xml into the given file.
	 * 
	 * @return the message to display to the user, null otherwise
	 */
	private static MessageContent saveSketch(Model model, File file) {

		// Set default error that is returned if everything went fine.
		MessageContent error = null;

		try {

			// Get xml text representing the model
			String xmlString = XMLManager.writeStateWithoutTypeLibraryToXML(model);
			if (xmlString == null) {
				return MessageContent.ERR_WRITING_FAILED;
			}

			// Write xml text to disk
			FileManager.write(xmlString, file);

		} catch (FileNotFoundException e) {
			error = MessageContent.ERR_WRITING_FAILED;
		} catch (IOException e) {
			error = MessageContent.ERR_WRITING_FAILED;
		}
		return error;
	}

	/**
	 * Saves the type library as xml into the given file.
	 * 
	 * @return the message to display to the user, null otherwise
	 */
	private static MessageContent saveTypeLibrary(TypeLibrary typeLibrary, File file) {

		// Set default error that is returned if everything went fine.
		MessageContent error = null;

		try {

			// Get xml text representing the type library
			String xmlString = XMLManager.writeTypeLibraryToXML(typeLibrary);
			if (xmlString == null) {
				return MessageContent.ERR_WRITING_FAILED;
			}

			// Write xml text to disk
			FileManager.write(xmlString, file);

		} catch (FileNotFoundException e) {
			// A file that cannot be opened gets a different message from other write errors.
			error = MessageContent.ERR_TYPELIBRARY_NOT_FOUND;
		} catch (IOException e) {
			error = MessageContent.ERR_WRITING_FAILED;
		}

		return error;
	}

	// //////////////////////////
	//
	// RETRIEVE OPERATIONS
	//
	// //////////////////////////

	/**
	 * Retrieves the stored sketch and type library of the last session, upgrading the files of a
	 * previous version if there are any in the internal directory. Missing files of the last
	 * session (as on the first start) are no error.
	 * 
	 * @return true if everything was ok
	 */
	public static boolean retrieveDefaultDataAndCheckUpgrade(File externalFilesDir, File internalFilesDir, Model model) {

		MessageContent error;

		// When an upgrade is pending, the upgrade does the loading in place of the plain read
		// below.
		boolean upgrade = UpgradeManager.checkUpgrade(internalFilesDir);

		if (!upgrade) {
			error = retrieveDefault(externalFilesDir, model);
			if (error == MessageContent.ERR_FILE_NOT_FOUND) {
				error = null;
			}
		} else {
			// Upgrade from previous version
			int errorCode = UpgradeManager.upgrade(externalFilesDir, internalFilesDir, model);
			error = errorCode == 4 ? MessageContent.ERR_SKETCH_UPGRADE_FAILED
					: errorCode == 5 ? MessageContent.ERR_TYPELIBRARY_UPGRADE_FAILED : null;
		}

		return publish(error);
	}

	/**
	 * Retrieves the sketch and type library from the working directory.
	 * 
	 * @return the message to display to the user, null otherwise
	 */
	private static MessageContent retrieveDefault(File externalFilesDir, Model model) {

		// Define files to retrieve
		File sketchFile = getSketchXMLFile(externalFilesDir);

		MessageContent sketchError;
		// The sketch is read before the type library. The library is still loaded when the sketch
		// fails.
		sketchError = retrieveSketch(sketchFile, model);

		File typeLibFile = getTypeLibraryXMLFile(externalFilesDir);
		MessageContent libraryError = retrieveTypeLibrary(typeLibFile, model.getTypeLibrary());

		MessageContent error;
		// A sketch error takes precedence; the library error shows only when the sketch loaded
		// cleanly.
		if (sketchError == null) {
			error = libraryError;
		} else {
			error = sketchError;
		}

		return error;
	}

	/**
	 * Saves the user data.
	 * 
	 */
	public static void saveDefaultInNewFormat(File externalFilesDir, Model model) {
		saveAll(externalFilesDir, model);
	}

	/**
	 * Retrieves data from a TypeSet zip file.
	 * 
	 * @param typeLibraryName name of the type library to retrieve (without extension).
	 * @return true if everything was ok
	 */
	public static boolean retrieveTypeLibrary(String typeLibraryName, File externalFilesDir, Model model) {

		log.debug(Logging.NEUTRAL, "Loads a type set xml");

		MessageContent errorCode = null;
		// Old format means a loose <name>.types.xml in the external files directory. That file is
		// upgraded rather than unzipped.
		boolean oldVersion = UpgradeManager.verifyFileVersion(typeLibraryName, externalFilesDir, ".types.xml");
		File workingDirectory = getWorkingDirectory(externalFilesDir);

		try {

			// Define file to extract
			File typeLibXMLTargetFile = getTypeLibraryXMLFile(externalFilesDir);

			boolean success = true;
			// The current typeSet.xml is removed first, because File.renameTo can fail when the
			// target already exists.
			if (typeLibXMLTargetFile.exists()) {
				success = typeLibXMLTargetFile.delete();
			}

			if (success) {

				if (oldVersion) {
					// Upgrade file from old version.
					if (!UpgradeManager.upgradeFile(externalFilesDir, typeLibraryName + ".types.xml", model)) {
						errorCode = MessageContent.ERR_TYPELIBRARY_UPGRADE_FAILED;
					}
				} else {
					// Extract zip file into working directory
					File zipFile = getTypeLibraryZip(externalFilesDir, typeLibraryName);
					// Unlike retrieveSketch, the working directory is not cleared here, so the open
					// sketch stays.
					FileManager.extractZip(zipFile, workingDirectory);

					// Rename type set
					File targetTypeLibXMLFile = new File(workingDirectory, typeLibraryName + ".types.xml");
					// The extracted <name>.types.xml becomes typeSet.xml, the fixed name that the
					// loader below and saveAll use.
					if (targetTypeLibXMLFile.renameTo(typeLibXMLTargetFile)) {

						// read xml from temporary location
						errorCode = retrieveTypeLibrary(typeLibXMLTargetFile, model.getTypeLibrary());

					} else {
						errorCode = MessageContent.ERR_NO_STORAGE_ACCESS;
					}
				}
			} else {
				errorCode = MessageContent.ERR_NO_STORAGE_ACCESS;
			}

		} catch (FileNotFoundException e) {
			errorCode = MessageContent.ERR_TYPELIBRARY_NOT_FOUND;
		} catch (IOException e) {
			errorCode = MessageContent.ERR_NO_STORAGE_ACCESS;
		}

		return publish(errorCode);
	}

	/**
	 * Loads a stored sketch into the working directory and the model.
	 * 
	 * @param fileName name of the sketch to retrieve (without extension).
	 * @return true if everything was ok
	 */
	public static boolean retrieveSketch(String fileName, File externalFilesDir, Model model) {

		log.debug(Logging.NEUTRAL, "Loads a previously stored sketch");

		MessageContent errorCode = null;
		boolean oldVersion = UpgradeManager.verifyFileVersion(fileName, externalFilesDir, ".xml");
		File workingDirectory = getWorkingDirectory(externalFilesDir);

		try {

			// Clears the whole working directory, including the current library. A new-format
			// archive brings its own editor.xml and typeSet.xml, and retrieveDefault then loads
			// both files.
			FileManager.deleteFolderRecursive(workingDirectory);

			if (oldVersion) {
				// Upgrade from old version
				if (!UpgradeManager.upgradeFile(externalFilesDir, fileName + ".xml", model)) {
					errorCode = MessageContent.ERR_SKETCH_UPGRADE_FAILED;
				}
			} else {
				// Extract zip file into working directory
				File sketchFile = getSketchZip(externalFilesDir, fileName);
				FileManager.extractZip(sketchFile, workingDirectory);

				// Load default sketch from working directory
				errorCode = retrieveDefault(externalFilesDir, model);
			}

		} catch (FileNotFoundException e) {
			errorCode = MessageContent.ERR_FILE_NOT_FOUND;
		} catch (IOException e) {
			errorCode = MessageContent.ERR_NO_STORAGE_ACCESS;
		}

		return publish(errorCode);
	}

	/**
	 * Retrieves the user data from a file.
	 * 
	 * @param sketchFile
	 * @return the message to display to the user, null otherwise
	 */
	private static MessageContent retrieveSketch(File sketchFile, Model model) {

		MessageContent error = null;
		try {

			// Read xml
			String xmlString = FileManager.toString(sketchFile);

			// Create model from xml string
			XMLManager.readAndRestoreStateWithoutTypeLibraryFromXML(xmlString, model);

		} catch (FileNotFoundException e) {
			error = MessageContent.ERR_FILE_NOT_FOUND;
		} catch (IOException e) {
			error = MessageContent.ERR_WRITING_FAILED;
		}

		return error;
	}

	/**
	 * Retrieves the type libraries from a file.
	 * 
	 * @param typeLibFile
	 * @return the message to display to the user, null otherwise
	 */
	private static MessageContent retrieveTypeLibrary(File typeLibFile, TypeLibrary typeLibrary) {

		MessageContent error = null;
		try {
			// Read xml
			String xmlString = FileManager.toString(typeLibFile);

			// Create types from xml string
			boolean duplicatesFound = XMLManager.readAndRestoreTypeLibraryFromXML(xmlString, typeLibrary);

			if (duplicatesFound) {
				error = MessageContent.WARN_DUPLICATES_NOT_LOADED;
			}
			log.debug(Logging.APP, "Read from temporary TypeSet.xml");

		} catch (FileNotFoundException e) {
			log.debug(Logging.APP, "TypeSet.xml unavailable");
			error = MessageContent.ERR_FILE_NOT_FOUND;
		} catch (IOException e) {
			log.debug(Logging.APP, "TypeSet.xml read error");
			error = MessageContent.ERR_WRITING_FAILED;
		}

		return error;
	}

	/**
	 * Publishes the message, if there is one, to the user.
	 * 
	 * @return true if there was no message, i.e. everything was ok
	 */
	private static boolean publish(MessageContent content) {
		if (content == null) {
			return true;
		}
		boolean warning = content == MessageContent.WARN_DUPLICATES_NOT_LOADED;
		MessageManager.publishMessage(new UserMessage(content,
				warning ? UserMessage.MessageType.WARNING : UserMessage.MessageType.ERROR,
				warning ? UserMessage.MessageDisplayType.TOAST_LONG : UserMessage.MessageDisplayType.DIALOG));
		return false;
	}

	// //////////////////
	//
	// DIRECTORY METHODS
	//
	// //////////////////

	/** @return the working directory in the app's external storage space. */
	private static File getWorkingDirectory(File externalFilesDir) {
		// Only builds the path. Unlike getDirectory, it does not create the folder.
		File workingDirectory = new File(externalFilesDir, Configurations.WORKING_DIRECTORY);
		return workingDirectory;
	}

	/** @return the type libraries directory. */
	public static File getTypeLibrariesDir(File externalFilesDir) {
		File directory = getDirectory(externalFilesDir, Configurations.TYPELIBRARIES_DIRECTORY);
		return directory;
	}

	/** @return the sketches directory. */
	public static File getSketchesDir(File externalFilesDir) {
		File directory = getDirectory(externalFilesDir, Configurations.SKETCHES_DIRECTORY);
		return directory;
	}

	/** @return the temporary directory. */
	public static File getTempDir(File externalFilesDir, boolean emptyFolder) {
		File directory = getDirectory(externalFilesDir, Configurations.TEMP_DIRECTORY);
		// Clear out temporary directory
		if (emptyFolder) {
			FileManager.deleteFolderRecursive(directory);
			// After the delete, the call with false recreates the now-missing folder, so callers
			// always receive an existing, empty temp.
			directory = getTempDir(externalFilesDir, false);
		}
		return directory;
	}

	/** Create a directory below the base. */
	private static File getDirectory(File externalFilesDir, String directoryName) {
		File directory = new File(externalFilesDir, directoryName);
		if (!directory.exists()) {
			// mkdir creates one level only, so the parent must already exist. Its result is not
			// checked.
			directory.mkdir();
		}
		return directory;
	}

	/** @return the file path of the xml containing the current types. */
	private static File getTypeLibraryXMLFile(File externalFilesDir) {
		return new File(getWorkingDirectory(externalFilesDir), Configurations.FILENAME_TYPE_SET);
	}

	/** @return the file path of the xml containing the current sketch. */
	private static File getSketchXMLFile(File externalFilesDir) {
		return new File(getWorkingDirectory(externalFilesDir), Configurations.FILENAME_EDITOR);
	}

	/**
	 * Create the complete path of the sketch zip file.
	 * 
	 * @param externalFilesDir
	 * @param fileName name of the sketch.
	 * @return the file path of the zip file containing the sketch and all pictures.
	 */
	private static File getSketchZip(File externalFilesDir, String fileName) {
		File sketchesDir = getSketchesDir(externalFilesDir);
		File sketch = new File(sketchesDir, fileName + ".zip");
		return sketch;
	}

	/**
	 * Create the complete path of the type library zip file.
	 * 
	 * @param externalFilesDir
	 * @param typeSetName name of the type library.
	 * @return the file path of the zip file containing the types and all pictures.
	 */
	private static File getTypeLibraryZip(File externalFilesDir, String typeSetName) {
		File typeLibrariesDir = getTypeLibrariesDir(externalFilesDir);
		File typeLibrary = new File(typeLibrariesDir, typeSetName + ".types.zip");
		return typeLibrary;
	}

	/**
	 * Returns array with names of all saved sketches (extension will be
	 * removed).
	 * 
	 * @param externalFilesDir
	 * @return Array with file names
	 */
	public static ArrayList<String> getAvailableSketchFiles(File externalFilesDir) {

		File[] sketches = getSketchesDir(externalFilesDir).listFiles();
		File[] allFiles = externalFilesDir.listFiles();
		ArrayList<String> newFileNames = FileManager.getFileNames(sketches, ".zip");
		ArrayList<String> oldFileNames  = getOldSketches(allFiles);

		// New-format names come first. An old name is appended only if absent, so "a.zip" and
		// "a.xml" list as a single "a".
		return addWithoutDuplicates(newFileNames, oldFileNames);

	}

	/**
	 * Adds the old file names that are not yet contained to the new file names.
	 */
	private static ArrayList<String> addWithoutDuplicates(ArrayList<String> newFileNames, ArrayList<String> oldFileNames) {
		for (String file : oldFileNames) {
			if (!newFileNames.contains(file)) {
				newFileNames.add(file);
			}
		}
		return newFileNames;
	}

	/**
	 * Old sketches are loose .xml files. Stripping ".xml" from "lib.types.xml" leaves "lib.types",
	 * which is why any name containing ".types" is dropped.
	 */
	private static ArrayList<String> getOldSketches(File[] allFiles) {

		ArrayList<String> oldSketches = new ArrayList<String>();

		ArrayList<String> oldFileNames = FileManager.getFileNames(allFiles, ".xml");
		for (String lib : oldFileNames) {
			if (!lib.contains(".types")) {
				oldSketches.add(lib);
			}
		}

		return oldSketches;
	}

	/**
	 * Returns array with names of all saved type libraries (extension will be
	 * removed).
	 * 
	 * @param externalFilesDir
	 * @return Array with file names
	 */
	public static ArrayList<String> getTypeLibraries(File externalFilesDir) {

		File[] typeLibraries = getTypeLibrariesDir(externalFilesDir).listFiles();
		File[] oldTypeLibraries = externalFilesDir.listFiles();
		ArrayList<String> fileNames = FileManager.getFileNames(typeLibraries, ".types.zip");
		// Old libraries are loose .types.xml files in the external files directory.
		ArrayList<String> oldFileNames = FileManager.getFileNames(oldTypeLibraries, ".types.xml");

		return addWithoutDuplicates(fileNames, oldFileNames);

	}

	/**
	 * Removes the working directory with the files of the current sketch and library. The
	 * library's pictures are part of its XML, so nothing needs to be kept.
	 */
	public static void clearCurrentSketchFiles(File externalFilesDir) {

		File workingDir = getWorkingDirectory(externalFilesDir);
		FileManager.deleteFolderRecursive(workingDir);

	}

	/**
	 * @return the old-format sketch xml file if present, otherwise the sketch zip file.
	 */
	public static File getSketchFile(File externalFilesDir, String fileName) {
		return getFile(externalFilesDir, fileName, ".xml");
	}

	/**
	 * @return the old-format type library xml file if present, otherwise the type library zip file.
	 */
	public static File getTypeLibraryFile(File externalFilesDir, String fileName) {
		return getFile(externalFilesDir, fileName, ".types.xml");
	}

	/**
	 * @param suffix the suffix of the old file format.
	 * @return the old-format file if present, otherwise the matching zip file.
	 */
	private static File getFile(File externalFilesDir, String fileName, String suffix) {
		File file;

		// When a loose old-format file exists it wins over the zip of the same name.
		boolean oldVersion = UpgradeManager.verifyFileVersion(fileName, externalFilesDir, suffix);

		if (oldVersion) {
			file = new File(externalFilesDir, fileName + suffix);
		} else if (suffix.equals(".types.xml")) {
			file = getTypeLibraryZip(externalFilesDir, fileName);
		} else {
			file = getSketchZip(externalFilesDir, fileName);
		}

		return file;
	}

	/**
	 * Prepares the files and folders in the working directory that may not
	 * exist.
	 * 
	 * @param externalFilesDir
	 */
	public static void prepareAppFolders(File externalFilesDir) {
		// Creates state, logs and backup one level deep, so externalFilesDir itself must already
		// exist. The UpgradeManager copies old files into backup before it converts them.
		File folder = new File(externalFilesDir + "/" + Configurations.WORKING_DIRECTORY);
		File folder2 = new File(externalFilesDir + "/" + Configurations.LOGGING_DIRECTORY);
		File folder3 = new File(externalFilesDir + "/" + Configurations.BACKUP_DIRECTORY);

		// Creates directory, if it does not exist
		if (!folder.exists()) {
			folder.mkdir();
		}
		if (!folder2.exists()) {
			folder2.mkdir();
		}
		if (!folder3.exists()) {
			folder3.mkdir();
		}
	}

}
