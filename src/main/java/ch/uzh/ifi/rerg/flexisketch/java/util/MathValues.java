/*
 * Float constants for π/2, π/4 and 3π/4.
 */
package ch.uzh.ifi.rerg.flexisketch.java.util;

public class MathValues {
	
	public static final float piHalf = 1.5707964f;
	public static final float piQuarter = 0.7853982f;
	public static final float piThreeQuarter = 2.3561945f;

}
