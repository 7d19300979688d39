/*
 * Converts editor state and type libraries to and from XML strings with the Simple XML framework.
 * Every call builds a fresh serializer through getSerializer, so writing and reading share the
 * same converters and id/ref cycle handling. Editor state travels as one FlexiSketchState root
 * bundling the elements container, undo manager and global data, which readEditorXml unpacks back
 * into an existing Model and the process-wide GlobalData. Serialization and parsing exceptions are
 * logged and turned into a null string or a false result instead of being thrown.
 */
package ch.uzh.ifi.rerg.flexisketch.android.util;

import android.graphics.Paint;
import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.android.models.AElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.ConverterPoint;
import ch.uzh.ifi.rerg.flexisketch.java.util.ConverterRectJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.java.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.strategy.Strategy;

public class XMLManager {

	/**
	 * Root element of the editor XML; each of the three fields becomes a child element named after
	 * it.
	 */
	@Root
	private static class FlexiSketchState {
		@Element
		final AElementsContainer model;
		@Element
		final UndoManager undoManager;
		@Element
		final GlobalData globalData;

		public FlexiSketchState(@Element(name = "model") AElementsContainer model,
				@Element(name = "undoManager") UndoManager undoManager,
				@Element(name = "globalData") GlobalData globalData) {
			this.model = model;
			this.undoManager = undoManager;
			this.globalData = globalData;
		}
	}

	/**
	 * Binds custom converters for PointJ, RectJ and Paint, and layers them over a CycleStrategy
	 * that writes a repeated or cyclic object once with an id attribute and later refers to it
	 * with ref, so shared objects survive a round trip. A binding failure becomes an
	 * InternalError, which no caller here catches.
	 */
	private static Serializer getSerializer() {
		Registry registry = new Registry();
		
		try {
			registry.bind(PointJ.class, new ConverterPoint());
			registry.bind(RectJ.class, new ConverterRectJ());
			registry.bind(Paint.class, new ConverterPaint()); 
		} catch (Exception e) {
			throw new InternalError("Registration of XML-Converter of Simple failed!"); 
		}		
		
		Strategy strategy = new RegistryStrategy(registry, new CycleStrategy("id", "ref"));
		Serializer serializer = new Persister(strategy);
		return serializer;
	}
	
	
	public static String createXml(Model model) {
		Serializer serializer = getSerializer();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The cast is inside the try, so a container that is not an AElementsContainer is logged
		// and gives null like any other write failure.
		try {
			serializer.write(new FlexiSketchState((AElementsContainer)model.getElementsContainer(), model
					.getUndoManager(), model.getGlobalData()), outStream);
		} catch (Exception e) {
			Log.e(XMLManager.class.getSimpleName(), "XML serialization failed!", e);
			return null;
		}
		// After a failure this returns null. Bytes are decoded with the platform default charset.
		return  new String(outStream.toByteArray());
	}
	
	
	public static void readEditorXml(String inputString, Model model) {
		Serializer serializer = getSerializer();
		FlexiSketchState flexiSketchState = null;
		try {
			flexiSketchState = serializer.read(FlexiSketchState.class, inputString);
		} catch (Exception e) {
			Log.e(XMLManager.class.getSimpleName(), "XML deserialization failed!", e);
		}
		// On a parse failure the model is left untouched; on success the container, undo manager
		// and global data are all replaced.
		if (flexiSketchState != null) {
			ElementsContainer elementsContainer = model.getElementsContainer();
			elementsContainer.setModel(flexiSketchState.model);
			
			UndoManager undoManager = model.getUndoManager();
			undoManager.setManager(flexiSketchState.undoManager);
			// GlobalData is static, so this changes what every caller of GlobalData.get sees.
			GlobalData.set(flexiSketchState.globalData);
		}		
	}

	
	public static String createXml(TypeLibrary library) {
		Serializer serializer = getSerializer();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			serializer.write(library, outStream);
		} catch (Exception e) {
			Log.e(XMLManager.class.getSimpleName(), "XML serialization failed!", e);
			return null;
		}
		String result = new String(outStream.toByteArray());
		return result;
	}

	
	/**
	 * Returns false when the string cannot be parsed; otherwise returns whatever setLibrary
	 * reports for the parsed library.
	 */
	public static boolean readLibraryXml(String inputString, TypeLibrary typeLibrary) {
		Serializer serializer = getSerializer();
		TypeLibrary theLibraryFromFile = null;
		try {
			theLibraryFromFile = serializer.read(TypeLibrary.class, inputString);
		} catch (Exception e) {
			Log.e(XMLManager.class.getSimpleName(), "XML deserialization failed!", e);
		}		
		boolean result = false;
		if (theLibraryFromFile != null) {
			result = typeLibrary.setLibrary(theLibraryFromFile);			
		}
		return result;		
	}
}
