/*
 * Periodically snapshots the metamodel to XML files on external storage while a session is active.
 * Building an instance sets the shared Configurations.TEMPLOCKED flag and starts a timer whose
 * task calls saveCurrentMM at once and then every 20 seconds. Each run infers the metamodel,
 * serializes it with XStream and writes it to a new timestamp-named file inside a folder made when
 * the instance is built. endSaving clears the flag and cancels the timer, so it must be called
 * after construction.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.os.Environment;
import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.utils.StorageHelper;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public final class MetamodelTempSaver{

	private static Timer timer;
	@SuppressWarnings("unused")
	private ArrayList<String> fileNames;
	private int filenameCounter = 0;
	long x = 0;
	long y = 60 * 1000;
	/**
	 * Field initializers run before the constructor body, so the folder exists before the first
	 * timer run writes into it.
	 */
	File saveFolder = createFolder();
	
	public MetamodelTempSaver(){
		Configurations.TEMPLOCKED = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				MetamodelTempSaver.this.saveCurrentMM();
			}
		}, 0, 20 * 1000);
	}

	private File createFolder(){
		File path = Environment.getExternalStorageDirectory();
		File file = new File(path, createFileName() + ".zip");
		file.mkdir();
		saveFolder = file;
		return file;

	}

	public static String createFileName(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String fileName = sdf.format(cal.getTime());
		return fileName;
	}

	public void saveCurrentMM(){

		// Checked on every run, so a run that starts after endSaving has cleared the flag writes
		// nothing.
		if(Configurations.TEMPLOCKED){
			try{
				// Serialize to byte array
				ByteArrayOutputStream ba = new ByteArrayOutputStream();
				XStream xstream = new XStream();
				xstream.registerConverter(new ElementsConverter()); 
				xstream.autodetectAnnotations(true);
				// Inference runs before serialization, so the snapshot holds the metamodel as it
				// stands after inference.
				Metamodel.inferMetamodel();
				xstream.toXML(new StorageHelper.MetamodelState(MMElements.getMetaModel()), ba);

				String xmlMM = new String(ba.toByteArray());
					
				File xmlFile = new File(saveFolder, createFileName() + ".xml");
				xmlFile.createNewFile();
				
				FileWriter fw = new FileWriter(xmlFile);
				BufferedWriter bw = new BufferedWriter(fw);

				try{
					bw.write(xmlMM);
				}
				finally{
					bw.close();
				}
			}
			catch(Exception e){
				Log.e(StorageHelper.class.getSimpleName(), "TempMetamodel serialization failed!", e);
			}
		}
	}

	public static void endSaving(){
		Configurations.TEMPLOCKED = false;
		timer.cancel();
	}

}// class end
