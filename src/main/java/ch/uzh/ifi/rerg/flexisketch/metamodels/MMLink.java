/*
 * Describes one link type in the metamodel: its name, appearance, direction and the connections,
 * each naming a start and end node type that links of this type may join. Fields are annotated for
 * both XStream and Simple XML, and only the type name is left out of XStream output. Connections
 * are read through a read-only view and changed only through addConnection and removeConnection,
 * which keep at most one entry per pair of start and end node objects.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.util.Log;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@XStreamAlias("Link")
@XStreamInclude({ LinkAppearance.class, MMLinkConnection.class })
public class MMLink implements IMMNode {

	/**
	 * The graphical appearance of the link
	 */
	@Element
	private LinkAppearance appearance;

	/**
	 * The direction of a link (directed, undirected, bidirectional)
	 */
	@Attribute
	private Link.Direction direction;

	/**
	 * The general link type (e.g., triggers)
	 */
	@XStreamOmitField
	@Attribute
	private String type = "";

	// One entry per start/end node pair, kept unique by addConnection.
	@XStreamImplicit
	@ElementList
	private List<MMLinkConnection> connections;

	// list of the possible connections depending on the different types of
	// symbol

	public MMLink(LinkAppearance appearance, Link.Direction direction) {
		// The private constructor below sets nothing, so connections stays null until a reader
		// fills it.
		this.appearance = appearance;
		this.direction = direction;
		connections = new LinkedList<MMLinkConnection>();
	}

	/**
	 * Used by Simple XML when reading an undo history that holds this link type.
	 */
	private MMLink() {
	}

	public void setDirection(Link.Direction direction) {
		this.direction = direction;
	}

	public Link.Direction getDirection() {
		return direction;
	}

	public void setAppearance(LinkAppearance appearance) {
		this.appearance = appearance;
	}

	@Override
	public String getType() {

		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public LinkAppearance getAppearance() {
		return appearance;
	}

	// Read-only view backed by the live list, so later additions and removals show through it.
	public List<MMLinkConnection> getConnections() {
		return Collections.unmodifiableList(connections);
	}

	// A duplicate is a connection whose start and end nodes are equal objects to an existing
	// one's. The duplicate is logged and refused with false.
	public boolean addConnection(MMLinkConnection connection) {
		if (containsConnection(connection)) {
			Log.e(MMLink.class.getSimpleName(),
					"This is okay, the MMLinkConnection already exists");
			return false;
		} else {
			connections.add(connection);
			return true;
		}

	}

	// it returns the specific connection between the two symbol of the metamodel
	public MMLinkConnection getConnection(IMMNode fromElement, IMMNode toElement) {
		// Matches on the two node type names with case-sensitive equals, unlike
		// containsConnection, which compares node objects. Returns the first match, or null if
		// none.
		MMLinkConnection conn = null;
		
		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).getFromNodeType().getType().equals(fromElement.getType()) && connections.get(i).getToNodeType().getType().equals(toElement.getType())) {
				conn = connections.get(i);
				break;
			}
		}
		
		return conn;
	}
	
	public boolean containsConnection(MMLinkConnection connection) {
		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).getFromNodeType()
					.equals(connection.getFromNodeType())
					&& connections.get(i).getToNodeType()
							.equals(connection.getToNodeType())) {
				return true;
			}
		}
		return false;
	}

	// Removes only the first connection with equal start and end nodes, and does nothing if none
	// matches.
	public void removeConnection(MMLinkConnection connection) {
		for (int i = 0; i < connections.size(); i++) {
			if (connections.get(i).getFromNodeType()
					.equals(connection.getFromNodeType())
					&& connections.get(i).getToNodeType()
							.equals(connection.getToNodeType())) {
				connections.remove(i);
				break;
			}
		}
	}
}
