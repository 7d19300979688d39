package ch.uzh.ifi.rerg.flexisketch.utils.converters;

import android.graphics.PointF;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Simple XML converter that stores a PointF as "x" and "y" attributes. Float.toString output
 * parses back to the same float, so a point survives a save and load unchanged.
 */
public final class ConverterPointF implements Converter<PointF> {

	@Override
	public PointF read(InputNode node) throws Exception {
		// Read point properties
		float x = Float.parseFloat(node.getAttribute("x").getValue());
		float y = Float.parseFloat(node.getAttribute("y").getValue());
		// Return point
		return new PointF(x, y);
	}

	@Override
	public void write(OutputNode node, PointF value) throws Exception {
		node.setAttribute("x", Float.toString(value.x));
		node.setAttribute("y", Float.toString(value.y));
	}

}
