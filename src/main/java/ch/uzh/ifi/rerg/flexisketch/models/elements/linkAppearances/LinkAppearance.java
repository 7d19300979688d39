package ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances;

import android.graphics.Color;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The style of a link: its two arrow heads and its line. In the old app a link type is known by
 * its style, so equals and hashCode compare the style only. The line colour only marks a link
 * that breaks the locked metamodel (red) or not (black).
 */
@XStreamAlias("LinkAppearance")
@Root
public class LinkAppearance {

	public static enum ArrowType { NONE, OPEN, CLOSED };

	public static enum LineType { SOLID, DASHED, DOTTED };

	@Attribute
	private ArrowType startArrow = ArrowType.NONE;

	@Attribute
	private ArrowType endArrow = ArrowType.NONE;

	@Attribute
	private LineType line = LineType.SOLID;

	@Attribute
	private int lineColor = Color.BLACK;

	public LinkAppearance() {
	}

	public LinkAppearance(ArrowType startArrow, ArrowType endArrow, LineType line) {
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

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * Takes over the style (not the colour) of the given appearance.
	 */
	public void setStyle(LinkAppearance appearance) {
		this.startArrow = appearance.startArrow;
		this.endArrow = appearance.endArrow;
		this.line = appearance.line;
	}

	/**
	 * The six styles DialogEditLink offers, in the order of its buttons (and of the thumbnails
	 * Link.getTypeThumbnail picks): 0 line, 1 arrow, 2 double arrow, 3 closed arrow, 4 dashed,
	 * 5 dashed arrow. Any other style counts as 0.
	 */
	public int getLinkAppearanceID() {
		int id = 0;
		if (line == LineType.SOLID) {
			if (startArrow != ArrowType.NONE) {
				id = 2;
			} else if (endArrow == ArrowType.OPEN) {
				id = 1;
			} else if (endArrow == ArrowType.CLOSED) {
				id = 3;
			}
		} else {
			id = endArrow != ArrowType.NONE ? 5 : 4;
		}
		return id;
	}

	public void setLinkAppearance(int id) {
		startArrow = id == 2 ? ArrowType.OPEN : ArrowType.NONE;
		endArrow = id == 1 || id == 2 || id == 5 ? ArrowType.OPEN : id == 3 ? ArrowType.CLOSED : ArrowType.NONE;
		line = id == 4 || id == 5 ? LineType.DASHED : LineType.SOLID;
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
