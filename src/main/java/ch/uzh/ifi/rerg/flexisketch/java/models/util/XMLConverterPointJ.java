/*
 * Simple XML converter that writes a PointJ as the x and y attributes of its node and builds a new
 * PointJ from them on read.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public final class XMLConverterPointJ implements Converter<PointJ> {

	/**
	 * A value that is not a float makes parseFloat throw NumberFormatException, so the read fails.
	 */
	@Override
	public PointJ read(InputNode node) throws Exception {
		// Read point properties
		float x = Float.parseFloat(node.getAttribute("x").getValue());
		float y = Float.parseFloat(node.getAttribute("y").getValue());
		// Return point
		return new PointJ(x, y);
	}

	@Override
	public void write(OutputNode node, PointJ value) throws Exception {
		// Float.toString gives a text that parseFloat turns back into the same float, so a write
		// and read keep the point exactly.
		node.setAttribute("x", Float.toString(value.x));
		node.setAttribute("y", Float.toString(value.y));
	}

}
