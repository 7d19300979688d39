/*
 * Shared constants. The directory and file names are joined by DataManager under the external
 * files directory, and the package-private ones are visible only within this package.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

public class Configurations {

	public static final String DIRECTORY_NAME = "FlexiSketch";
	public static final int MAX_PICTURE_RESOLUTION = 500;
	public static final int PICTURE_DOWNSAMPLING = 2;
	/**
	 * DataManager keeps editor.xml and typeSet.xml here, and saving a named sketch zips this whole
	 * directory, so any file placed here ends up in that archive.
	 */
	public static final String WORKING_DIRECTORY = "state";
	static final String LOGGING_DIRECTORY = "logs";
	public static final String TYPELIBRARIES_DIRECTORY = "typelibraries";
	public static final String SKETCHES_DIRECTORY = "sketches";
	/**
	 * Emptied before each type library export and deleted afterwards, so nothing stored here
	 * survives an export.
	 */
	static final String TEMP_DIRECTORY = "temp";
	static final String ASSETS_DIRECTORY = "assets";
	static final String BACKUP_DIRECTORY = "backup";
	/**
	 * Sketch archives store the sketch under this name and loading reads it back by the same name,
	 * so renaming it breaks archives already saved.
	 */
	public static final String FILENAME_EDITOR = "editor.xml";
	/**
	 * Bound to saved archives in the same way, and each extracted library XML is renamed to this
	 * name before it is read.
	 */
	static final String FILENAME_TYPE_SET = "typeSet.xml";
	
	public static final float MINIMAL_GRAB_SIZE = 60f;
	public static final float TOUCH_TOLERANCE = 10f;
	public static final float ZOOM_MIN_FACTOR = 0.002f;
	public static final float ZOOM_MAX_FACTOR = 0.2f;
	
	public static final int EXPIRATION_TIME_TYPE_PROPOSALS = 8000;
	public static final int EXPIRATION_TIME_PROGRESS_BAR = 1000;
	public static final float TYPE_PROPOSAL_THRESHOLD = 50;
	public static final String TAG_DRAG_TYPE = "type";
	public static final int LINK_ARROW_SIZE = 20;
	public static final int LINK_ARROW_DEGREE = 30;
	
	
	public static final float LINK_CIRCLE_RADIUS_TAIL = 5f;
	public static final float PADDING_EXPORT_IMAGE = 30f;
	public static final float PADDING_SELECT = 2f;
	public static final float LIMIT_ZOOM_IN = 2f;
	public static final float LIMIT_ZOOM_OUT = 0.4f;
	public static final float BUTTON_DISABLE_ALPHA_VALUE = 0.4f;
	public static final int SYMBOL_PATTERNS_TO_CONSIDER = 3;
	public static final int QUANTIZATION_DENISITY = 10;
	public static final float MIN_SCALE_SIZE = 60f;
	public static final int LIMIT = 10;
	public static final int TEXT_SIZE = 30;
	public static final int TEXT_SIZE_TYPE = 20;
}
