package ch.uzh.ifi.rerg.flexisketch.metamodels;

import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.utils.TracedPath;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.List;

import org.simpleframework.xml.Attribute;

/**
 * 	Represents document part:
 * 		<node-type name="symbol">
 * 			<path>
 * 				<v>92.0</v>
 *          	...
 *          	<v>151.0</v>
 *			</path>
 *		</node-type>
 * 		Symbol representation in metamodel. Basically it describes set of possible paths.
 * 
 */
@XStreamAlias("Symbol")
@XStreamInclude({TextBox.class})
public class MMSymbol implements IMMNode {

	// Label bounds and type are omitted from XStream output; only the path list is written, under
	// the element name "shape".
	@XStreamOmitField
	@Attribute
	private int labelMinOccurrence;
	@XStreamOmitField
	@Attribute
	private int labelMaxOccurrence;
	@XStreamOmitField
	@Attribute
	private String type = "";
	@XStreamAlias("shape")
	private List<TracedPath> path;

	public int getLabelMinOccurrence() {
		return labelMinOccurrence;
	}

	public int getLabelMaxOccurrence() {
		return labelMaxOccurrence;
	}

	/**
	 * Returns name of a type. Each node represents one type in the model.
	 */
	@Override
	public String getType() {
		return type;
	}

	// Returns the stored list itself, so changes made through it alter this symbol.
	public List<TracedPath> getPath() {
		return path;
	}

	public void setLabelMinOccurrence(int aLabelMinOccurrence) {
		labelMinOccurrence = aLabelMinOccurrence;
	}

	public void setLabelMaxOccurrence(int aLabelMaxOccurrence) {
		labelMaxOccurrence = aLabelMaxOccurrence;
	}

	public void setType(String typeName) {
		type = typeName;
	}

	// Keeps the caller's list reference, so later changes to that list show up here.
	public void setPath(List<TracedPath> path) {
		this.path = path;
	}
}
