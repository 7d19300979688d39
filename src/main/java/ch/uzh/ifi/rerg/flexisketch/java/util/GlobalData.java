/*
 * Lazily creates one shared holder for the sketch's scale factor, an optional picture file and the
 * display size, and tells observers whenever the scale changes. Only the scale factor is marked
 * for Simple XML serialization, so a deserialized copy carries just that value. `set` merges such
 * a copy into the shared instance rather than replacing it, which keeps existing observers
 * attached.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util;

import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.io.File;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class GlobalData extends SimpleObservable<GlobalData> {
	
	/**
	 * Created on first `get`; both static accessors are synchronized on the class, so concurrent
	 * first calls still yield one instance.
	 */
	private static GlobalData instance = null;
	
	private File picture = null;
	
	private int displayWidth = 0;
	private int displayHeight = 0;
	
	@Attribute
	private float scaleFactor = 1f;
	
	private GlobalData() {
		// private so can not be instantiated directly
	}
	
	public static synchronized GlobalData get() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}
	
	public static synchronized void set(GlobalData globalData) {
		// Only the scale factor is copied; the picture file and display size of the shared
		// instance stay as they were.
		GlobalData gd = get();
		gd.scaleFactor = globalData.scaleFactor;
		
		gd.notifyObservers(gd);
	}
	
	public void setPictureFile(File f) {
		this.picture = f;
	}
	
	public File getPictureFile() {
		return this.picture;
	}
	
	public void scale(float scaleFactor) {
		// Multiplies rather than replaces, so scaling by 2 and then by 0.5 returns to the previous
		// factor.
		this.scaleFactor *= scaleFactor;
		notifyObservers(this);
	}
	
	public void setScaleFactor(float scale) {
		this.scaleFactor = scale;
		notifyObservers(this);
	}
	
	/**
	 * Unlike the scale setters, this does not notify observers.
	 */
	public void setDisplay(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}
	
	public float getScaleFactor() {
		return this.scaleFactor;
	}
	
	/**
	 * Stored as an int but widened to float for callers.
	 */
	public float getDisplayWidth() {
		return this.displayWidth;
	}
	
	public float getDisplayHeight() {
		return this.displayHeight;
	}
	
	public void reset() {
		this.scaleFactor = 1;
		notifyObservers(this);
	}

}
