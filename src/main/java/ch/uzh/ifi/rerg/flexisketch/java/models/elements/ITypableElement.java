package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

/**
 * Should be implemented by elements that have the possibility of being connected to
 * type library elements.
 */
public interface ITypableElement extends IElement {
	/**
	 * Get the current type name or null
	 * @return type name or null
	 */
	public String getType();
	
	/**
	 * Sets a type name
	 * @param type the new type name
	 */
	public void setType(String type);
}
