/*
 * Holds an x/y position together with a type name, set in the constructor and read back through
 * getters.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

/**
 * Wrapper for the snipped values.
 */

public class InputValuesSymbol {
	
	private float x;
	private float y;
	private String typeName;
	
	public InputValuesSymbol(float x, float y, String typeName){
		this.x = x;
		this.y = y;
		this.typeName = typeName;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public String getTypeName(){
		return typeName;
	}
}
