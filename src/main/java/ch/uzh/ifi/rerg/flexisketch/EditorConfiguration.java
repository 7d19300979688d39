package ch.uzh.ifi.rerg.flexisketch;

public class EditorConfiguration {
	
	/** Used to switch between drawing and metamodel view. */
	public static boolean isMetamodelView = false;
	
}
