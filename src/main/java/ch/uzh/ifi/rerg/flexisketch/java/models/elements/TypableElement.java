package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import org.simpleframework.xml.Attribute;

/**
 * Base for elements that can carry a type name. An untyped element has the empty string as its
 * type, never null.
 */
public abstract class TypableElement extends ElementImpl implements ITypableElement {

	@Attribute(name = "type")
	protected String type = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
