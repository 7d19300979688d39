package ch.uzh.ifi.rerg.flexisketch.android.util;

import android.content.Context;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.DataManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.GlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class upgrades old files into the new file structure.
 * It uses the OldFileReader class.
 *
 *
 */
public class UpgradeManager {

	/**
	 * Checks if an upgrade is necessary.
	 * @param context - The current context.
	 * @return True if an upgrade is necessary
	 */
	public static boolean checkUpgrade(Object context) {
		boolean upgrade;
		// The editor backup is checked first and the type set backup only when the editor backup
		// is absent, so either file alone means an upgrade is needed.
		upgrade = checkFile(context, "FlexiSketch_Editor_Backup");
		if(!upgrade)
			upgrade = checkFile(context, "FlexiSketch_Type_Set_Backup");
		return upgrade;
	}

	private static boolean checkFile(Object context, String filename) {
		// With a null context nothing is opened and the file is reported as present.
		boolean foundIt = true;
		if(context != null) {
			try {
				// Only whether the file can be opened matters; its content is not read here.
				FileInputStream fis = ((Context)context).openFileInput(filename);
				fis.close();
			} catch (FileNotFoundException e) {
				foundIt = false;
			} catch (IOException e) {
			}
		}
		return foundIt;
	}

	/**
	 * Upgrades the default files if necessary.
	 * @param path - The current path.
	 * @param context - The current context.
	 * @param model - The old model
	 * @return 0 if successful or the error ID.
	 */
	public static int upgrade(File path, Object context, Model model) {
		TypeLibrary typeLib = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer container = model.getElementsContainer();
		// Zero means success and any other value is a string resource ID. If both steps fail, the
		// type set message is returned because it is assigned last.
		int msg = 0;

		if(!upgradeDefaultSketch(context, "FlexiSketch_Editor_Backup", undoManager, container)) {
			msg = R.string.sketch_upgrade_failed;
		}
		if(!upgradeDefaultTypeLibrary(context, "FlexiSketch_Type_Set_Backup", typeLib)) {
			msg = R.string.type_set_upgrade_failed;
		}

		// The model is saved in the new format and both old files are deleted whether or not the
		// steps above succeeded.
		DataManager.saveDefaultInNewFormat(path, model);
		deleteOldDefaultFiles(context, "FlexiSketch_Editor_Backup", "FlexiSketch_Type_Set_Backup");
		return msg;
	}

	private static void deleteOldDefaultFiles(Object context, String oldSketchFile, String oldLibraryFile) {
		if(context != null) {
			((Context)context).deleteFile(oldSketchFile);
			((Context)context).deleteFile(oldLibraryFile);
		}
    }

	private static boolean upgradeDefaultTypeLibrary(Object context, String filename, TypeLibrary typeLib) {
		boolean result = false;
		if(context != null) {
			FileInputStream fis = null;
			try {
				fis = ((Context)context).openFileInput(filename);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(inputStreamReader);
				// Only the first line of the old file is read and handed to OldFileReader.
				String line = br.readLine();
				result = OldFileReader.readXmlIntoTypeLibrary(line, typeLib);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}

	private static boolean upgradeDefaultSketch(Object context, String filename, UndoManager undoManager, ElementsContainer container) {
		boolean result = false;
		if (context != null) {
			try {
				FileInputStream fis = ((Context)context).openFileInput(filename);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(inputStreamReader);
				// Only the first line of the old file is read and handed to OldFileReader.
				String line = br.readLine();
				result = OldFileReader.readXmlIntoEditor(line, undoManager, container);
				fis.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Upgrades a file.
	 * @param path - The current path.
	 * @param filename - The name of the file to upgrade.
	 * @param model - The old model.
	 * @return True if successful.
	 * @throws IOException
	 */
	public static boolean upgradeFile(File path, String filename, Model model) throws IOException {
		File file = new File(path, filename);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

		TypeLibrary typeLib = model.getTypeLibrary();
		UndoManager undoManager = model.getUndoManager();
		ElementsContainer container = model.getElementsContainer();

		boolean result = false;
		try {
			// The new name is the part before the suffix, so "a.types.xml" is saved as type library
			// "a" and "a.xml" as sketch "a".
			if(filename.contains(".types.xml")) {
				String line = br.readLine();
				result = OldFileReader.readXmlIntoTypeLibrary(line, typeLib);
				if(result)
					DataManager.saveTypeLibrary(path, filename.substring(0, filename.indexOf(".types.xml")), typeLib);
			}else{
				String line = br.readLine();
				result = OldFileReader.readXmlIntoEditor(line, undoManager, container);
				GlobalData gData = GlobalData.get();
				if(result)
					DataManager.saveAll(path, gData, model, filename.substring(0, filename.indexOf(".xml")));
			}
		} finally {
			br.close();
		}

		// The old file is deleted only after it has been saved in the new format.
		if(result)
			file.delete();
		return result;
	}

	/**
	 * Verifies the file version.
	 * @param fileName - The name of the file to upgrade.
	 * @param externalDir - The current path.
	 * @param suffix - The suffix of the file.
	 * @return False if the file cannot be found.
	 */
	public static boolean verifyFileVersion(String fileName, File externalDir, String suffix) {
		// Returns true whenever the file exists and can be opened, including when reading it
		// fails. Returns false only when it is missing or cannot be opened.
		File file = new File(externalDir, fileName + suffix);
		boolean isOld = file.exists();
		if (isOld) {
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = br.readLine();
				br.close();
				if(line == null || !line.contains("UTF-8"))
					return isOld;
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return true;
			}
			isOld = true;
		}
		return isOld;
	}
}
