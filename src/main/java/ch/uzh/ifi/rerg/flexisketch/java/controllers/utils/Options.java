package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The options of the application. This object is used as singleton 
 * and functions as interface for the different preference settings.
 * Some defaults can be found here, too.
 */
public class Options {
	/**
	 * All settings are static, so every setPreferences call overwrites the values seen by every
	 * caller.
	 */
	private static int waiting_time; 
	private static boolean linking;
	private static String anchor_type;
	private static boolean show_types;
	private static boolean recognize;
	private static boolean replace;
	private static boolean bentLines;
	private static float minstroke;
	private static boolean useNewIcons;
	
	private static Logger log = LoggerFactory.getLogger(Options.class);
	
	/** the singleton reference */
	private static Options reference = null;
	
	/**
	 * Created lazily; synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized Options get() {
		if (reference == null) {
			reference = new Options();
		}
		
		return reference;
	}
	
	/**
	 * Private method for having a singleton implementation.
	 */
	private Options() {
		// An empty map applies every default below.
		setPreferences(new HashMap<String, String>());
	}

	/**
	 * Sets the preferences and performs some null checks for not setting anything in case of invalid input!
	 * @param prefs
	 */
	public void setPreferences(Map<String,?> prefs) {
		// Assignments run in order. If one fails, such as a non-numeric or non-String value for
		// waiting_time or minstroke, the fields after it keep their previous values and the error
		// is only logged. A null map changes nothing.
		try {
			/* only set prefs if they are not null even though they are embedded
			 * with containsKey! */
			if (prefs != null) {
				// Boolean settings accept any object through toString. The numeric ones and
				// linking_anchors must be Strings.
				waiting_time  =    prefs.containsKey("waiting_time")   ? Integer.parseInt(   (String) prefs.get("waiting_time"))   : 500  ;
				linking       =    prefs.containsKey("linking")       ?    Boolean.parseBoolean(   prefs.get("linking").toString()) : true ;
				bentLines     =    prefs.containsKey("linking_bends") ?    Boolean.parseBoolean(   prefs.get("linking_bends").toString()) : true ;
				anchor_type   =    prefs.containsKey("linking_anchors") ?       (String)           prefs.get("linking_anchors") : "2"  ;
				show_types    =    prefs.containsKey("show_types")    ?    Boolean.parseBoolean(   prefs.get("show_types")   .toString()) : true ;
				recognize     =    prefs.containsKey("recognize")     ?    Boolean.parseBoolean(   prefs.get("recognize")    .toString()) : true ;
				replace       =    prefs.containsKey("replace")       ?    Boolean.parseBoolean(   prefs.get("replace")      .toString()) : true ;
				minstroke     =    prefs.containsKey("minstroke")     ?      Float.parseFloat( (String)prefs.get("minstroke"))     : 5f   ;
				useNewIcons   =    prefs.containsKey("use_new_icons") ?    Boolean.parseBoolean(   prefs.get("use_new_icons").toString()) : true ;
			}
			
		} catch (Exception e) {
			/* log parsing errors */
			log.error(Logging.APP, "Exception while parsing App Options!", e);
		}
	}
	
	/* **************************************************************
	 * Getter Methods
	 * ************************************************************* */

	public int getWaitingTime() {
		return waiting_time;
	}

	public boolean getLinking() {
		return linking;
	}
	
	/**
	 * Returns the anchor type as a number, 0 if it cannot be parsed.
	 * @return
	 */
	public int getAnchorType() {
		// anchor_type is stored as text. Null or non-numeric text gives 0, and the default "2"
		// gives 2.
		int anchor_mode = 0;
		try {
			anchor_mode = Integer.parseInt(anchor_type);
		} catch (Exception e) {
			/* fall back to 0 */
		}
		
		return anchor_mode;
	}

	public boolean getShowTypes() {
		return show_types;
	}

	public boolean getRecognize() {
		return recognize;
	}
	
	public boolean getReplace() {
		return replace;
	}

	public boolean getBentLines() {
		return bentLines;
	}

	public float getMinStroke() {
		return minstroke;
	}
	
	public boolean getUseNewIcons() {
		return useNewIcons;
	}
}
