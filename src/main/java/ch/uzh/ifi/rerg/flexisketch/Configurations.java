package ch.uzh.ifi.rerg.flexisketch;

/**
 * Contains all application wide static configurations
 * - Constants, Limits, and flags are already set.
 * - Used for easier and global maintenance.
 */

public class Configurations {

	public static final String TAG_DRAG_TYPE = "type";
	
	/** The detail used for quantization */
	public static final int QUANTIZATION_DENISITY = 10;
		
	public static final int SYMBOL_PATTERNS_TO_CONSIDER = 3;
	
	/** scaling factor when zooming the view */
	public final static float FACTOR_ZOOM_IN = 1.05f;
	public final static float FACTOR_ZOOM_OUT = 0.95f;
	public static final float LIMIT_ZOOM_IN = 2.0f;
	public static final float LIMIT_ZOOM_OUT = 0.4f;
	
	/** touch tolerance in pixels */
	public final static float TOUCH_TOLERANCE = 10;
		
	/** used for link building */
	public final static float LINK_CIRCLE_RADIUS_SELECT = 30f;
	public final static float LINK_CIRCLE_RADIUS_TAIL = 5f;
	public final static int LINK_ARROW_SIZE = 20;
	public final static int LINK_ARROW_DEGREE = 30;
	
	/** minimum size of recognized shape regarding width and height */
	public final static float MIN_SCALE_SIZE = 30;
	
	/** padding for select in edit mode */
	public final static float PADDING_SELECT = 2f;
	
	/** the threshold for which the component is shown as top proposed selection */
	public final static float TYPE_PROPOSAL_THRESHOLD = 50;
	
	/** border used for exported image */
	public final static float PADDING_EXPORT_IMAGE = 30.0f;
	
	/** size of TEXT_SIZE in symbol view */
	public static final int TEXT_SIZE = 30;
	public static final int TEXT_SIZE_TYPE = 20;
	
	/** expiration time for progress bar in miliseconds (ms) */
	public static final int EXPIRATION_TIME_PROGRESS_BAR = 1000;
	
	/** expiration time for type proposals in miliseconds (ms) */
	public static final int EXPIRATION_TIME_TYPE_PROPOSALS = 8000;
	
	/** number of top shown type proposals in drawing mode */
	public static final int LIMIT = 10;
	
	public static boolean LOCKED = false;
	
	public static boolean TEMPLOCKED =false;
	/**alpha value for buttons when disabled*/
	public static final float BUTTON_DISABLE_ALPHA_VALUE=0.4f;
	
	/** Constants */
	public static final String TAG = "FlexiSketch";
	public static final String DIRECTORY_NAME = "FlexiSketch";
	public static final String FILENAME_EDITOR = "editor.xml";
	public static final String FILENAME_Metamodel = "metamodel.xml";
	public static final String FILENAME_TYPE_SET = "typeSet.xml";
	public static final String FILENAME_USERLOGGING = "logger.txt";
	public static final String LOGGING_DIRECTORY = "logs";
	public static final String WORKING_DIRECTORY = "state";

}
