/*
 * Simple XML converter that stores a RectJ as its four edges, left, top, right and bottom, in
 * attributes of one node, and builds a new RectJ from them on read.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public final class XMLConverterRectJ implements Converter<RectJ> {

	/**
	 * The edges are taken as stored without a check, so an empty or inverted rectangle (left >=
	 * right) comes back as it was written.
	 */
	@Override
	public RectJ read(InputNode node) throws Exception {
		float left, top, right, bottom;

		// Read rect properties
		left = Float.parseFloat(node.getAttribute("left").getValue());
		top = Float.parseFloat(node.getAttribute("top").getValue());
		right = Float.parseFloat(node.getAttribute("right").getValue());
		bottom = Float.parseFloat(node.getAttribute("bottom").getValue());

		// Return rect
		return new RectJ(left, top, right, bottom);
	}

	/**
	 * Float.toString and parseFloat round-trip each edge exactly, so a written rectangle reads
	 * back equal.
	 */
	@Override
	public void write(OutputNode node, RectJ value) throws Exception {
		// Set rect properties
		node.setAttribute("left", Float.toString(value.left));
		node.setAttribute("top", Float.toString(value.top));
		node.setAttribute("right", Float.toString(value.right));
		node.setAttribute("bottom", Float.toString(value.bottom));
	}

}
