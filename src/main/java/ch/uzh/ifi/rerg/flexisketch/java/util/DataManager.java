package ch.uzh.ifi.rerg.flexisketch.java.util;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.android.util.UpgradeManager;
import ch.uzh.ifi.rerg.flexisketch.android.util.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Static helpers for the on-disk layout. The working directory "state" holds editor.xml,
 * typeSet.xml and assets/. Saved sketches are sketches/<name>.zip and libraries are
 * typelibraries/<name>.types.zip. The old format is a loose <name>.xml or <name>.types.xml
 * directly in the external files directory. Error results are string resource ids, and 0 means
 * success.
 */
public class DataManager {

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
	 * @param globalData global data
	 * @param model the model to save.
	 */
	public static void saveAll(File externalFilesDir, GlobalData globalData, Model model) {

		// Define file
		File sketchFile = getSketchXMLFile(externalFilesDir);

		// Save current sketch
		saveSketch(globalData, model, sketchFile);

		// Define file
		File typeLibFile = getTypeLibraryXMLFile(externalFilesDir);

		// Save current library
		saveTypeLibrary(model.getTypeLibrary(), typeLibFile);

	}

	/**
	 * Save the current sketch to disk in a single zip file.
	 * 
	 * @param fileName name of the file to save the data in.
	 * @return possible error code, 0 if everything was ok
	 */
	public static int saveAll(File externalFilesDir, GlobalData globalData, Model model, String fileName) {

		// Only the zip step can set an error here. Failures while writing the XML files inside
		// saveAll are not reported.
		int error = 0;
		File sketchesDir = getSketchesDir(externalFilesDir);

		UserLogging.n("Save zip file: " + fileName);
		File zipFile = new File(sketchesDir, fileName + ".zip");

		// Writes editor.xml and typeSet.xml into the working directory first, so the archive holds
		// the current state.
		saveAll(externalFilesDir, globalData, model);

		// Entry names are relative to the working directory, so retrieveSketch can extract the
		// archive straight back into it.
		boolean success = FileManager.compressZip(zipFile, getWorkingDirectory(externalFilesDir));

		// Return an error to the user if writing to a file was not successful
		if (!success) {
			error = R.string.store_info_fail_writing;
		}

		return error;
	}

	/**
	 * Saves the current typeLibrary to a zip file.
	 * 
	 * @param fileName name of the file (without extension). Final extension will
	 *            be '.types.zip'.
	 * 
	 * @return possible error code to display to the user, 0 otherwise
	 */
	public static int saveTypeLibrary(File externalFilesDir, String fileName, TypeLibrary typeLibrary) {

		// The library XML and its pictures are staged in temp, which is emptied first so no
		// earlier export leaks into the archive. Temp is removed afterwards whatever the outcome.
		int error = 0;
		File tempDir = getTempDir(externalFilesDir, true);

		File libZipFile = new File(getTypeLibrariesDir(externalFilesDir), fileName + ".types.zip");

		File assetsDir = getAssetsDir(externalFilesDir);

		// Written into temp under its own name. The archive then holds <name>.types.xml next to
		// assets/, and retrieveTypeLibrary expects exactly that layout.
		File libXMLFile = new File(tempDir, fileName + ".types.xml");
		error = saveTypeLibrary(typeLibrary, libXMLFile);

		if (error == 0) {
			// Get pictures
			Set<String> pictures = typeLibrary.getPictures();
			if (pictures != null && !pictures.isEmpty()) {

				// Copy pictures to temp directory
				File tempAssetsDir = getTempAssetsDir(externalFilesDir);
				// A failed copy marks the error but keeps copying. A picture missing from assets
				// stops the loop at once. Either way no zip is written.
				for (String picture : pictures) {
					File picFile = new File(assetsDir, picture);
					if (picFile.exists()) {
						boolean success = FileManager.copy(picFile, new File(tempAssetsDir, picture));
						if (!success) {
							error = R.string.type_set_info_fail_writing;
						}
					} else {
						error = R.string.type_set_info_fail_writing;
						break;
					}
				}

			}

			if (error == 0) {
				// Zip files from temp directory
				boolean success = FileManager.compressZip(libZipFile, new File(externalFilesDir, Configurations.TEMP_DIRECTORY));
				if (!success) {
					error = R.string.type_set_info_fail_writing;
				}
			}

		}

		// Delete the temporary directory
		FileManager.deleteFolderRecursive(tempDir);

		return error;
	}

	/**
	 * Saves the sketch as xml into the given file.
	 * 
	 * @return possible error code to display to the user, 0 otherwise
	 */
	private static int saveSketch(GlobalData globalData, Model model, File file) {

		// Set default error code that is returned if everything went fine.
		int error = 0;

		try {

			// Get xml text representing the model
			String xmlString = XMLManager.createXml(model);

			// Write xml text to disk
			FileManager.write(xmlString, file);

		} catch (FileNotFoundException e) {
			error = R.string.store_info_fail_writing;
		} catch (IOException e) {
			error = R.string.store_info_fail_writing;
		}
		return error;
	}

	/**
	 * Saves the type library as xml into the given file.
	 * 
	 * @return possible error code to display to the user, 0 otherwise
	 */
	private static int saveTypeLibrary(TypeLibrary typeLibrary, File file) {

		// Set default error code that is returned if everything went fine.
		int error = 0;

		try {

			// Get xml text representing the type library
			String xmlString = XMLManager.createXml(typeLibrary);

			// Write xml text to disk
			FileManager.write(xmlString, file);

		} catch (FileNotFoundException e) {
			// A file that cannot be opened gets a different message from other write errors.
			error = R.string.type_set_info_file_not_found;
		} catch (IOException e) {
			error = R.string.type_set_info_fail_writing;
		}

		return error;
	}

	// //////////////////////////
	//
	// RETRIEVE OPERATIONS
	//
	// //////////////////////////

	/**
	 * Retrieves the stored sketch and type library, upgrading from a previous
	 * version if needed.
	 * 
	 * @return possible error code to display to the user, 0 otherwise
	 */
	public static int retrieveDefault(File externalFilesDir, Object context, Model model) {

		int errorCode;

		// When an upgrade is pending, the upgrade does the loading in place of the plain read
		// below.
		boolean upgrade = UpgradeManager.checkUpgrade(context);

		if (!upgrade) {
			errorCode = retrieveDefault(externalFilesDir, model);
		} else {
			// Upgrade from previous version
			errorCode = UpgradeManager.upgrade(externalFilesDir, context, model);
		}

		return errorCode;
	}

	/**
	 * Retrieves the sketch and type library from the working directory.
	 * 
	 * @return possible error code to display to the user, 0 otherwise
	 */
	public static int retrieveDefault(File externalFilesDir, Model model) {

		// Define files to retrieve
		File sketchFile = getSketchXMLFile(externalFilesDir);

		int sketchError;
		// The sketch is read before the type library. The library is still loaded when the sketch
		// fails.
		sketchError = retrieveSketch(sketchFile, model);

		File typeLibFile = getTypeLibraryXMLFile(externalFilesDir);
		int libraryError = retrieveTypeLibrary(typeLibFile, model.getTypeLibrary());

		int error;
		// A sketch error takes precedence; the library error shows only when the sketch loaded
		// cleanly.
		if (sketchError == 0) {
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
		GlobalData globalData = GlobalData.get();
		saveAll(externalFilesDir, globalData, model);
	}

	/**
	 * Retrieves data from a TypeSet zip file.
	 * 
	 * @param typeLibraryName name of the type library to retrieve (without extension).
	 * @return possible error code to display to the user, 0 otherwise
	 */
	public static int retrieveTypeLibrary(String typeLibraryName, File externalFilesDir, Model model) {

		UserLogging.n("Loads a type set xml");

		int errorCode = 0;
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
						errorCode = R.string.type_set_upgrade_failed;
					}
				} else {
					// Extract zip file into working directory
					File zipFile = getTypeLibraryZip(externalFilesDir, typeLibraryName);
					// Unlike retrieveSketch, the working directory is not cleared here. The
					// archive's assets are merged in and the open sketch stays.
					FileManager.extractZip(zipFile, workingDirectory);

					// Rename type set
					File targetTypeLibXMLFile = new File(workingDirectory, typeLibraryName + ".types.xml");
					// The extracted <name>.types.xml becomes typeSet.xml, the fixed name that the
					// loader below and saveAll use.
					if (targetTypeLibXMLFile.renameTo(typeLibXMLTargetFile)) {

						// read xml from temporary location
						errorCode = retrieveTypeLibrary(typeLibXMLTargetFile, model.getTypeLibrary());

					} else {
						errorCode = R.string.type_set_info_access_problems;
					}
				}
			} else {
				errorCode = R.string.type_set_info_access_problems;
			}

		} catch (FileNotFoundException e) {
			errorCode = R.string.type_set_info_file_not_found;
		} catch (IOException e) {
			errorCode = R.string.type_set_info_access_problems;
		}

		return errorCode;
	}

	/**
	 * Loads a stored sketch into the working directory and the model.
	 * 
	 * @param fileName name of the sketch to retrieve (without extension).
	 * @return possible error code to display to the user, 0 otherwise
	 */
	public static int retrieveSketch(String fileName, File externalFilesDir, Model model) {

		UserLogging.n("Loads a previously stored sketch");

		int errorCode = 0;
		boolean oldVersion = UpgradeManager.verifyFileVersion(fileName, externalFilesDir, ".xml");
		File workingDirectory = getWorkingDirectory(externalFilesDir);

		try {

			// Clears the whole working directory, including the current library and pictures. A
			// new-format archive brings its own editor.xml, typeSet.xml and assets, and
			// retrieveDefault then loads both files.
			FileManager.deleteFolderRecursive(workingDirectory);

			if (oldVersion) {
				// Upgrade from old version
				if (!UpgradeManager.upgradeFile(externalFilesDir, fileName + ".xml", model)) {
					errorCode = R.string.sketch_upgrade_failed;
				}
			} else {
				// Extract zip file into working directory
				File sketchFile = getSketchZip(externalFilesDir, fileName);
				FileManager.extractZip(sketchFile, workingDirectory);

				// Load default sketch from working directory
				errorCode = retrieveDefault(externalFilesDir, model);
			}

		} catch (FileNotFoundException e) {
			errorCode = R.string.type_set_info_file_not_found;
		} catch (IOException e) {
			errorCode = R.string.type_set_info_access_problems;
		}

		return errorCode;
	}

	/**
	 * Retrieves the user data from a file.
	 * 
	 * @param sketchFile
	 * @return possible error code to display to the user, 0 otherwise
	 */
	private static int retrieveSketch(File sketchFile, Model model) {

		int error = 0;
		try {

			// Read xml
			String xmlString = FileManager.toString(sketchFile);

			// Create model from xml string
			XMLManager.readEditorXml(xmlString, model);

		} catch (FileNotFoundException e) {
			error = R.string.store_info_file_not_found;
		} catch (IOException e) {
			error = R.string.store_info_fail_writing;
		}

		return error;
	}

	/**
	 * Retrieves the type libraries from a file.
	 * 
	 * @param typeLibFile
	 * @return possible error code to display to the user, 0 otherwise
	 */
	private static int retrieveTypeLibrary(File typeLibFile, TypeLibrary typeLibrary) {

		int error = 0;
		try {
			// Read xml
			String xmlString = FileManager.toString(typeLibFile);

			// Create types from xml string
			boolean duplicatesFound = XMLManager.readLibraryXml(xmlString.toString(), typeLibrary);

			if (duplicatesFound) {
				error = R.string.type_library_duplicate_found;
			}
			UserLogging.a("Read from temporary TypeSet.xml");

		} catch (FileNotFoundException e) {
			UserLogging.a("TypeSet.xml unavailable");
			error = R.string.store_info_file_not_found;
		} catch (IOException e) {
			UserLogging.a("TypeSet.xml read error");
			error = R.string.store_info_fail_writing;
		}

		return error;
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

	/** @return the assets directory in the working directory. */
	@Deprecated
	public static File getAssetsDir() {
		// Depends on MainActivity holding a context. The overload taking externalFilesDir avoids
		// that.
		File workingDirectory = new File(MainActivity.getContext().getExternalFilesDir(null), Configurations.WORKING_DIRECTORY);
		File assetsDirectory = new File(workingDirectory, Configurations.ASSETS_DIRECTORY);
		return assetsDirectory;
	}

	/** @return the assets directory in the working directory (does not use the MainActivity's context). */
	public static File getAssetsDir(File externalFilesDir) {
		// The working directory is created before assets because mkdir makes only one level.
		File assetsDirectory = getDirectory(getDirectory(externalFilesDir, Configurations.WORKING_DIRECTORY)
				, Configurations.ASSETS_DIRECTORY);
		return assetsDirectory;
	}

	/** @return the assets directory in the temporary directory. */
	private static File getTempAssetsDir(File externalFilesDir) {
		// Passes false so an export in progress does not wipe what it has already staged in temp.
		File assetsDirectory = getDirectory(getTempDir(externalFilesDir, false), Configurations.ASSETS_DIRECTORY);
		return assetsDirectory;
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
	private static File getTempDir(File externalFilesDir, boolean emptyFolder) {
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
	public static ArrayList<String> getSketches(File externalFilesDir) {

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
	 * Empties the working directory but keeps the library's pictures. Names are matched at any
	 * depth, and the folder names are added to the same set so the folders holding those pictures
	 * survive. With no pictures, the working directory itself is removed as well.
	 */
	public static void clearCurrentSketchFiles(File externalFilesDir, TypeLibrary typeLibrary) {

		Set<String> exceptions = typeLibrary.getPictures();

		if (exceptions != null && !exceptions.isEmpty()) {
			// Assure that working directory will not be deleted
			exceptions.add(Configurations.WORKING_DIRECTORY);
			exceptions.add(Configurations.ASSETS_DIRECTORY);
		}

		File workingDir = getWorkingDirectory(externalFilesDir);
		FileManager.deleteFolderRecursive(workingDir, exceptions);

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
		// Creates state and logs one level deep, so externalFilesDir itself must already exist.
		File folder = new File(externalFilesDir + "/" + Configurations.WORKING_DIRECTORY);
		File folder2 = new File(externalFilesDir + "/" + Configurations.LOGGING_DIRECTORY);

		// Creates directory, if it does not exist
		if (!folder.exists()) {
			folder.mkdir();
		}
		if (!folder2.exists()) {
			folder2.mkdir();
		}
	}

}
