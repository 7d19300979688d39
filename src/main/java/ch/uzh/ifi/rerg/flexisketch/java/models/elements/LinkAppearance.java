package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * How a link is drawn: its line and the arrows at its start and end. The six styles the link
 * dialog offers have the ids 0 line, 1 arrow, 2 double arrow, 3 closed arrow, 4 dashed line and
 * 5 dashed arrow.
 */
@Root
public class LinkAppearance {

	public static enum ArrowType {
		NONE, OPEN, CLOSED
	}

	public static enum LineType {
		SOLID, DASHED, DOTTED
	}

	@Attribute(name = "startArrow")
	private ArrowType startArrow;

	@Attribute(name = "endArrow")
	private ArrowType endArrow;

	@Attribute(name = "line")
	private LineType line;

	/**
	 * A plain solid line without arrows.
	 */
	public LinkAppearance() {
		this(ArrowType.NONE, ArrowType.NONE, LineType.SOLID);
	}

	public LinkAppearance(@Attribute(name = "startArrow") ArrowType startArrow,
			@Attribute(name = "endArrow") ArrowType endArrow,
			@Attribute(name = "line") LineType line) {
		this.startArrow = startArrow;
		this.endArrow = endArrow;
		this.line = line;
	}

	public ArrowType getStartArrow() {
		return startArrow;
	}

	public ArrowType getEndArrow() {
		return endArrow;
	}

	public LineType getLine() {
		return line;
	}

	/**
	 * The id of the dialog style that matches; 0 (line) for a combination none of them has.
	 */
	public int getLinkAppearanceID() {
		if (line == LineType.DASHED) {
			return endArrow == ArrowType.NONE ? 4 : 5;
		}
		if (startArrow == ArrowType.OPEN && endArrow == ArrowType.OPEN) {
			return 2;
		}
		if (endArrow == ArrowType.OPEN) {
			return 1;
		}
		if (endArrow == ArrowType.CLOSED) {
			return 3;
		}
		return 0;
	}

	/**
	 * Sets the style with the given dialog id; other ids give a plain line.
	 */
	public void setLinkAppearance(int id) {
		startArrow = id == 2 ? ArrowType.OPEN : ArrowType.NONE;
		switch (id) {
		case 1:
		case 2:
		case 5:
			endArrow = ArrowType.OPEN;
			break;
		case 3:
			endArrow = ArrowType.CLOSED;
			break;
		default:
			endArrow = ArrowType.NONE;
		}
		line = (id == 4 || id == 5) ? LineType.DASHED : LineType.SOLID;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LinkAppearance)) {
			return false;
		}
		LinkAppearance other = (LinkAppearance) o;
		return startArrow == other.startArrow && endArrow == other.endArrow && line == other.line;
	}

	@Override
	public int hashCode() {
		return (startArrow.ordinal() * 3 + endArrow.ordinal()) * 3 + line.ordinal();
	}
}
