/*
 * Saves and restores editor state as XML and handles files, folders and zip archives on disk. The
 * model, undo manager, global data and the type library go through a Simple serializer. That
 * serializer is built fresh for each call, with converters for Android geometry and paint types.
 * The metamodel is written with XStream instead. Reading installs the parsed objects through
 * static setters. Serialization exceptions are logged rather than thrown, while most file helpers
 * pass IOException to the caller.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.metamodels.ElementsConverter;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.converters.ConverterPaint;
import ch.uzh.ifi.rerg.flexisketch.utils.converters.ConverterPointF;
import ch.uzh.ifi.rerg.flexisketch.utils.converters.ConverterRectF;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.strategy.Strategy;

public final class StorageHelper {
	
	private StorageHelper(){
	}
	
	/**
	 * Binds converters for PointF, RectF and Paint, and wraps them in a CycleStrategy so objects
	 * referenced more than once are written once with an "id" attribute and then pointed to by
	 * "ref". A registration failure surfaces as InternalError.
	 */
	private static Serializer getSerializer() {
		Registry r = new Registry();
		try {
			r.bind(PointF.class, new ConverterPointF());
			r.bind(RectF.class, new ConverterRectF());
			r.bind(Paint.class, new ConverterPaint());
		} catch (Exception e) {
			throw new InternalError("Registration of XML-Converter of Simple failed!");
		}
	    Strategy cycle = new RegistryStrategy(r, new CycleStrategy("id", "ref"));
		Serializer serializer = new Persister(cycle);
		return serializer;
	}
	
	/**
	 * Wraps the three parts in one FlexiSketchState root; on failure the error is logged and
	 * whatever bytes were already written are returned, possibly an empty string.
	 */
	public static String createXml(GlobalData globalData, Elements model, UndoManager undoManager) {
		Serializer serializer = getSerializer();
	
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			serializer.write(new FlexiSketchState(model, undoManager, globalData), ba);
		} catch (Exception e) {
			Log.e(StorageHelper.class.getSimpleName(), "XML serialization failed!", e);
		}
		return new String(ba.toByteArray());
	}
	

	/**
	 * Infers the metamodel if not locked, then
	 * creates an xml-representation of the current metamodel
	 * @return xml-representation of the current metamodel
	 */
	public static String createMetaModel() {

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
		    // ElementsConverter plus annotation detection lets the XStreamAlias names on
		    // MetamodelState appear in the output.
		    XStream xstream = new XStream();
		    xstream.registerConverter(new ElementsConverter());
		    xstream.autodetectAnnotations(true);

		    if(!Configurations.LOCKED){
		    	Metamodel.inferMetamodel();		    		    	
		    	xstream.toXML(new MetamodelState(MMElements.getMetaModel()), ba);		    		        
	        }
		    else{
		        xstream.toXML(new MetamodelState(MMElements.getMetaModel()), ba);			    	
		    }
			
			
		} catch (Exception e) {
			Log.e(StorageHelper.class.getSimpleName(), "Metamodel serialization failed!", e);
		}
		return new String(ba.toByteArray());
	}
		

	/**
	 * The model, undo manager and global data are replaced together and only when parsing
	 * succeeds, so a failed read keeps the current state.
	 */
	public static void readEditorXml(String input) {
		 Serializer serializer = getSerializer();
		 
		 FlexiSketchState state = null;
		 try {
			 state = serializer.read(FlexiSketchState.class, input);
		 } catch (Exception e) {
			 Log.e(StorageHelper.class.getSimpleName(), "XML deserialization failed!", e);
		 }
		 if (state != null) {
			 Elements.setModel(state.model);
			 UndoManager.setManager(state.undoManager);
			 GlobalData.set(state.globalData);
		 }	
	}
		
	public static String createXml(TypeLibrary library) {
		Serializer serializer = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			serializer.write(library, ba);
		} catch (Exception e) {
			Log.e(StorageHelper.class.getSimpleName(), "XML serialization failed!", e);
		}
		
		String output = new String(ba.toByteArray());
		return output;
	}
	
	
	
	/**
	 * On a parse failure library stays null, and that null is still passed to setLibrary.
	 */
	public static void readLibraryXml(String input) {
		 Serializer serializer = getSerializer();
		 
		 TypeLibrary library = null;
		 try {
			 library = serializer.read(TypeLibrary.class, input);
		 } catch (Exception e) {
			 Log.e(StorageHelper.class.getSimpleName(), "XML deserialization failed!", e);
		 }		
		 TypeLibrary.setLibrary(library);
	}
	

    /**
     * Rebuilds the text line by line and appends the system line separator after each line, so a
     * file without a final newline gains one and line endings become the platform's.
     */
    public static String toString(File file) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = br.readLine()) != null) {
				sb.append(line).append(System.getProperty("line.separator"));
            }
        } finally {
			br.close();
        }
		Log.d(StorageHelper.class.getSimpleName(),
				String.format("Read %.2f KiB from '%s'", sb.length() / 1024f, file.getAbsolutePath()));
        return sb.toString();
    }
    

    /**
     * Creates missing parent folders and overwrites the file; the logged size counts characters,
     * not bytes.
     */
    public static void write(String string, File file) throws IOException {
        file.getParentFile().mkdirs();
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        try {
            bw.write(string);
        } finally {
            bw.close();
        }
		Log.d(StorageHelper.class.getSimpleName(),
				String.format("Wrote %.2f KiB from '%s'", string.length() / 1024f, file.getAbsolutePath()));
    }
    

    /**
     * Deletes children first, because File.delete does not remove a non-empty directory; results
     * of each delete are ignored.
     */
    public static void deleteFolderRecursive(File folder) {
        if (folder.isDirectory()) {
            for (File f : folder.listFiles())
            	StorageHelper.deleteFolderRecursive(f);
        }
		folder.delete();
    }


    /**
     * Opens dst before src and closes both in finally blocks, copying in 1 KiB chunks.
     */
    public static void copy(File src, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            InputStream in = new FileInputStream(src);
            try {
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1)
                	out.write(buffer, 0, count);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }


    /**
	 * Extracts all entries of a Zip-Archive.
	 * 
	 * @param zipFile
	 *            Zip-Archive to be extracted.
	 * @param destination
	 *            Destination path to place extracted files.
	 * @throws IOException
	 *             Likely in case the file doesn't exists or read/write
	 *             permission fails.
	 */
	public static void extractZip(File zipFile, File destination) throws IOException {
		Log.d(StorageHelper.class.getSimpleName(), "Extract files from: " + zipFile.getAbsolutePath());

		byte[] buffer = new byte[1024];
		ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try {
			// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
			// test for "/data/out", so entry names like "../x" are skipped.
			String destinationPath = destination.getCanonicalPath() + File.separator;

			ZipEntry ze;
			while ((ze = zip.getNextEntry()) != null) {
				File file = new File(destination, ze.getName());
				// skip entries that would end up outside of the destination
				if (!file.getCanonicalPath().startsWith(destinationPath)) {
					zip.closeEntry();
					continue;
				}
				if (ze.isDirectory()) {
					file.mkdirs();
					zip.closeEntry();
					continue;
				}
				// Parent folders are created here because an archive may list files without
				// separate directory entries.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					while ((count = zip.read(buffer)) != -1)
						out.write(buffer, 0, count);
				} finally {
					out.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}


	public static void compressZip(File zipFile, File folder) throws IOException {
		Log.d(StorageHelper.class.getSimpleName(), "Compress files to: " + zipFile.getAbsolutePath());

		ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			zip(folder, folder, zip);
		} finally {
			zip.close();
		}
	}


	/**
	 * Entry names are paths relative to base, e.g. base "/a/b" and file "/a/b/c/d.xml" give
	 * "c/d.xml". Directories are only recursed into and get no entries of their own, so empty
	 * folders are not stored.
	 */
	private static void zip(File directory, File base, ZipOutputStream zos) throws IOException {
		byte[] buffer = new byte[1024];
		for (File file : directory.listFiles()) {
			if (!file.isDirectory()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					zos.putNextEntry(new ZipEntry(file.getPath().substring(base.getPath().length() + 1)));
					int count;
					while ((count = fis.read(buffer)) != -1)
						zos.write(buffer, 0, count);
				} finally {
					fis.close();
				}
			} else {
				zip(file, base, zos);
			}
		}
	}


	/**
	 * Root XStream writes for the metamodel, naming the element "Metamodel" and its single field
	 * "metamodel".
	 */
	@XStreamAlias( "Metamodel" )
	public static class MetamodelState{
    	@XStreamAlias( "metamodel" )
        final MMElements metamodel;

        public MetamodelState(MMElements meta) {
            this.metamodel = meta;
        }
	}
	
    /**
     * Root Simple reads and writes for editor state; the named constructor parameters let Simple
     * fill the final fields through the constructor when reading.
     */
    @Root
    private static class FlexiSketchState {
        @Element
        final Elements model;
        @Element
        final UndoManager undoManager;
        @Element
        final GlobalData globalData;

        public FlexiSketchState(@Element(name = "model") Elements model,
                                @Element(name = "undoManager") UndoManager undoManager,
                                @Element(name = "globalData") GlobalData globalData) {
            this.model = model;
            this.undoManager = undoManager;
            this.globalData = globalData;
        }
    }
	
}
