/*
 * Holder of a position and a type name that cannot be changed once built; it carries a drop to the
 * controller's type insertion.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

public class InputValuesElement {
	private float x;
	private float y;
	private String typeName;
	
	public InputValuesElement(float x, float y, String typeName) {
		this.x = x;
		this.y = y;
		this.typeName = typeName;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getTypeName() {
		return typeName;
	}
	
	
	

}
