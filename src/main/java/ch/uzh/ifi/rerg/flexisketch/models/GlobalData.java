/*
 * Holds the app-wide scale factor and display size, and tells registered listeners whenever the
 * scale factor changes. get creates the single instance on first use. set copies only the scale
 * factor from another object into that instance, so the instance and its listeners stay in place.
 */
package ch.uzh.ifi.rerg.flexisketch.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 	Manages global data. Singleton.
 *
 */
@Root
public class GlobalData extends SimpleObservable<GlobalData> {

	private static GlobalData instance = null;

	/**
	 * Only scaleFactor carries the Simple XML Attribute annotation, and set also ignores the
	 * display size.
	 */
	int displayWidth = 0;
	int displayHeight = 0;
	
	@Attribute
	private float scaleFactor = 1;

	/**
	 * Singletron's constructor.
	 */
	private GlobalData() {
	}

	/**
	 * Singleton getter! Returns the only instance of GlobalData.
	 * 
	 * @return Only instance of singleton GlobalData.
	 */
	public synchronized static GlobalData get() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/**
	 * Allows to set configuration. Reinitializes singleton with new value.
	 * 
	 */
	public synchronized static void set(GlobalData globalData) {
		GlobalData instance = get();
		instance.scaleFactor = globalData.scaleFactor;
		
		instance.notifyObservers(instance);
	}

	// ------------------------------------------------------------------------
	// getters/setters
	// ------------------------------------------------------------------------
	public void scale(float factor) {
		// Compounds with earlier calls: starting from 1, scale(1.5) and then scale(2) gives 3.
		scaleFactor *= factor;

		notifyObservers(this);
	}
	
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		
		notifyObservers(this);
	}
	
	public void setDisplay(int displayWidth, int displayHeight) {
		// Unlike the scale setters, this notifies no listeners.
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getDisplayWidth() {
		return displayWidth;
	}

	public float getDisplayHeight() {
		return displayHeight;
	}

	// ------------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------------
	public void reset() {
		scaleFactor = 1;
		notifyObservers(this);
	}
}
