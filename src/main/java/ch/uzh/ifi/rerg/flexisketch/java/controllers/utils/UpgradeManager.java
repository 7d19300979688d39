package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class is responsible for upgrading a sketch and type library from old formats so it should be downward compatible
 * if something changes in the data structure.
 */
public class UpgradeManager {	
	
	/**
	 * Checks whether an upgrade is needed by verifying whether there are old files in the internal directory. 
	 * @param internalDir
	 * 		The directory where old files are saved.
	 * @return
	 * 		true if upgrade is necessary, otherwise false.
	 */
	public static boolean checkUpgrade(File internalDir) {
		
		// An upgrade is needed when either old backup file exists.
		boolean upgrade = checkFile(internalDir, "FlexiSketch_Editor_Backup");
		
		if (!upgrade) {
			upgrade = checkFile(internalDir, "FlexiSketch_Type_Set_Backup");
		}
		
		return upgrade;
	}
	
	/**
	 * Checks whether the given file exists.
	 * @param internalDir
	 * 		Directory containing the files.
	 * @param fileName
	 * 		The file to check for old format.
	 * @return
	 * 		true if the file exists.
	 */
	private static boolean checkFile(File internalDir, String fileName) {
		return (new File(internalDir, fileName)).exists();
	}

	/**
	 * Upgrades all old files to the new format
	 * @param externalDir
	 * 		The data directory of the application.
	 * @param internalDir
	 * 		The internal data directory of the application.
	 * @param model
	 * 		The model to upgrade.
	 * @return
	 * 		0 on success, 4 if the backup copy or the sketch upgrade failed, 5 if the type library upgrade failed
	 */
	public static int upgrade(File externalDir, File internalDir, Model model) {
		/* get model parts */
		TypeLibrary typeLibrary = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer elements = model.getElementsContainer();
		
		/* error code */
		int errorCode = 0;
		
		/* file names */
		String sketch = "FlexiSketch_Editor_Backup";
		String library = "FlexiSketch_Type_Set_Backup";

		/* before deleting / manipulating files, copy to backup folder */
		if (!FileManager.copy(new File(internalDir, sketch), new File(externalDir + File.separator + "backup", sketch)) 
				|| !FileManager.copy(new File(internalDir, library), new File(externalDir + File.separator + "backup", library))) {
			// If either copy fails, nothing is loaded or deleted. The second copy is skipped when
			// the first already failed.
			errorCode = 4;
		} else {
			/* load default sketch */
			if (!upgradeDefaultSketch(internalDir, sketch, undoManager, elements)) {
				// Load failures do not stop the steps below. The new format is still saved and the
				// old files removed, leaving the backup copies as the only old data.
				errorCode = 4;
			}
			
			/* load default library */
			if (!upgradeDefaultTypeLibrary(internalDir, library, typeLibrary)) {
				// Overrides code 4 from the sketch step, so 5 is returned when both loads fail.
				errorCode = 5;
			}
			
			/* save into new format */
			DataManager.saveDefaultInNewFormat(externalDir, model);
			
			/* remove old files */
			deleteOldDefaultFiles(internalDir, sketch, library);
		}

		return errorCode;
	}
	
	/**
	 * Removes the given files when they exist.
	 * @param internalDir 
	 * @param sketch
	 * @param library
	 */
	private static void deleteOldDefaultFiles(File internalDir, String sketch, String library) {
		// delete returns false instead of throwing when a file is absent, and the result is
		// ignored.
		new File(internalDir, sketch).delete();
		new File(internalDir, library).delete();
	}

	/**
	 * Loads a default library from the file.
	 * @param internalDir 
	 * @param library
	 * @param typeLibrary
	 */
	private static boolean upgradeDefaultTypeLibrary(File internalDir, String library, TypeLibrary typeLibrary) {
		boolean success = false;
		
		/* read its content; fail silently */
		try {
			// Only the first line is read, so the whole old file must be on one line. An empty
			// file gives null and a false result.
			FileInputStream fis = new FileInputStream(new File(internalDir, library));
			try {
				InputStreamReader in = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(in);
				success = OldFileReader.readXmlIntoTypeLibrary(br.readLine(), typeLibrary);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			/* no data found */
		} catch (IOException e) {
			/* data could not be read */
		}
		
		return success;
	}

	/**
	 * Loads a default sketch from the file.
	 * @param internalDir 
	 * @param sketch
	 * @param undoManager
	 * @param model
	 * @return
	 */
	private static boolean upgradeDefaultSketch(File internalDir, String sketch, UndoManager undoManager, ElementsContainer model) {
		boolean success = false;
		
		try {
			/* read its content; fail silently */
			FileInputStream fis = new FileInputStream(new File(internalDir, sketch));
			try {
				InputStreamReader in = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(in);
				// Same single-line rule as for the type library.
				success = OldFileReader.readXmlIntoEditor(br.readLine(), undoManager, model);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			/* no data found */
		} catch (IOException e) {
			/* data could not be read */
		}
		
		return success;
	}

	/**
	 * Upgrades the given file from the external directory.
	 * @param externalDir
	 * @param fileName
	 * @param model 
	 */
	public static boolean upgradeFile(File externalDir, String fileName, Model model) throws IOException {
		/* get model parts */
		File inputFile = new File(externalDir, fileName);
		// Throws before anything is loaded if the file cannot be opened, and the exception reaches
		// the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile))); 
		TypeLibrary typeLibrary = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer elements = model.getElementsContainer();
		boolean success;
		
		try {
			/* determine if type library or editor file */
			/* if library */
			if (fileName.contains(".types.xml")) {
				// ".types.xml" is tested first because such names also contain ".xml". For example,
				// "plan.types.xml" is saved as library "plan", and "plan.xml" as sketch "plan".
				success = OldFileReader.readXmlIntoTypeLibrary(br.readLine(), typeLibrary);
				if (success) {
					DataManager.saveTypeLibrary(externalDir, fileName.substring(0, fileName.indexOf(".types.xml")), typeLibrary);
				}
			/* if editor */
			} else {
				success = OldFileReader.readXmlIntoEditor(br.readLine(), undoManager, elements);
				if (success) {
					DataManager.saveAll(externalDir, model, fileName.substring(0, fileName.indexOf(".xml")));
				}
			}
		} finally {
			/* close the reader */
			br.close();
		}
		
		/* remove old file */
		if (success) {
			inputFile.delete();
		}
		
		return success;
	}

	/**
	 * Verifies whether a file is in old format. If so, you have to upgrade the file to new format!
	 * @param fileName
	 * 		The name of the file (without extension!)
	 * @param externalDir
	 * 		The directory where the file is located.
	 * @param suffix
	 * 		The suffix of the file that determines file type.
	 * @return
	 * 		True if the file is in old format, otherwise false.
	 */
	public static boolean verifyFileVersion(String fileName, File externalDir, String suffix) {
		// fileName comes without extension; suffix selects the file.
		File file = new File(externalDir, fileName + suffix);
		boolean old = file.exists();
		
		if (old) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				// Only the first line is inspected, and "UTF-8" may appear anywhere in it.
				String input = br.readLine();
				br.close();
				
				/* a UTF-8 header marks a file in the new format */
				if (input != null && input.contains("UTF-8")) {
					old = false;
				}
				
			} catch (FileNotFoundException e) {
				// A file that vanishes between the exists check and opening counts as not old.
				return false;
			} catch (IOException e) {
				// A read error after opening counts as old, so the caller will try to upgrade it.
				return true;
			}
		}
		
		return old;
	}

}
