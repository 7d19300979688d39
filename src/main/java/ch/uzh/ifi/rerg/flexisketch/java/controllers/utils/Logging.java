package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * The slf4j markers the log statements are sorted by: APP for the application's workings, MODEL
 * for changes to the sketch, MM for the meta model and recognition, NEUTRAL for user actions.
 */
public final class Logging {

	public static final Marker APP = MarkerFactory.getMarker("APP");
	public static final Marker MODEL = MarkerFactory.getMarker("MODEL");
	public static final Marker MM = MarkerFactory.getMarker("MM");
	public static final Marker NEUTRAL = MarkerFactory.getMarker("NEUTRAL");

	private Logging() {
	}
}
