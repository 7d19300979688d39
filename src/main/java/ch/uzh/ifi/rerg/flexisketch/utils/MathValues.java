package ch.uzh.ifi.rerg.flexisketch.utils;

/**
 * This class can be used to store angles in radiant.
 */
public class MathValues {

	/**
	 * Narrowed to float, so these differ slightly from the double values.
	 */
	public static final float piThreeQuarter = (float) (3 * Math.PI / 4);
	public static final float piQuarter = (float) (Math.PI / 4);
	public static final float piHalf = (float) (Math.PI / 2);

}
