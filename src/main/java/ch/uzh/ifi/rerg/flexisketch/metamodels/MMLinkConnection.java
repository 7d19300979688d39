/*
 * Describes one permitted pairing of a start and an end node type under a link type, with a
 * minimum and maximum cardinality at each end. Each cardinality has a flag recording whether it
 * was set by the user. Each setter stores a value and its flag together, so they never change
 * apart. XStream writes the node types and cardinalities under start/end aliases but leaves out
 * the flags, while Simple XML keeps everything.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@XStreamAlias("connection")
public class MMLinkConnection {

	@XStreamAlias("start_node")
	@Element
	private IMMNode fromNodeType;
	// first symbol type that the link between the two connects

	@XStreamAlias("end_node")
	@Element
	private IMMNode toNodeType;
	// second symbol type that the link between the two connects
	@Element
	private MMLink linkType;

	/**
	 * XStream names use start/end where the fields use from/to.
	 */
	@XStreamAlias("start_min_cardinality")
	@Attribute
	private int cardFromMin;
	@XStreamAlias("end_min_cardinality")
	@Attribute
	private int cardToMin;
	@XStreamAlias("start_max_cardinality")
	@Attribute
	private int cardFromMax;
	@XStreamAlias("end_max_cardinality")
	@Attribute
	private int cardToMax;

	/**
	 * The by-user flags are kept only in Simple XML output.
	 */
	@XStreamOmitField
	@Attribute
	private boolean cardFromMinByUser;
	@XStreamOmitField
	@Attribute
	private boolean cardFromMaxByUser;
	@XStreamOmitField
	@Attribute
	private boolean cardToMinByUser;
	@XStreamOmitField
	@Attribute
	private boolean cardToMaxByUser;

	/**
	 * Used by Simple XML when reading an undo history that holds this connection.
	 */
	private MMLinkConnection() {
	}

	/**
	 * All four cardinalities start at 0 and are not marked as set by the user, so until a setter
	 * runs a connection is shown as "0..0" at both ends.
	 */
	public MMLinkConnection(IMMNode fromElement, IMMNode toElement, MMLink linkType) {
		this.fromNodeType = fromElement;
		this.toNodeType = toElement;
		this.linkType = linkType;

		this.cardFromMinByUser = false;
		this.cardFromMaxByUser = false;
		this.cardToMinByUser = false;
		this.cardToMaxByUser = false;
	}

	public MMLink getLinkType() {
		return linkType;
	}

	public IMMNode getFromNodeType() {
		return fromNodeType;
	}

	public IMMNode getToNodeType() {
		return toNodeType;
	}

	public int getFromMin() {
		return cardFromMin;
	}

	public int getFromMax() {
		return cardFromMax;
	}

	public int getToMin() {
		return cardToMin;
	}

	public int getToMax() {
		return cardToMax;
	}

	public boolean isFromMinByUser() {
		return cardFromMinByUser;
	}

	public boolean isFromMaxByUser() {
		return cardFromMaxByUser;
	}

	public boolean isToMinByUser() {
		return cardToMinByUser;
	}

	public boolean isToMaxByUser() {
		return cardToMaxByUser;
	}

	/**
	 * Stores the value and records whether the user chose it; passing false marks it as not set by
	 * the user.
	 */
	public void setFromMin(int value, boolean byUser) {
		cardFromMin = value;
		cardFromMinByUser = byUser;
	}

	public void setFromMax(int value, boolean byUser) {
		cardFromMax = value;
		cardFromMaxByUser = byUser;
	}

	public void setToMin(int value, boolean byUser) {
		cardToMin = value;
		cardToMinByUser = byUser;
	}

	public void setToMax(int value, boolean byUser) {
		cardToMax = value;
		cardToMaxByUser = byUser;
	}

}
