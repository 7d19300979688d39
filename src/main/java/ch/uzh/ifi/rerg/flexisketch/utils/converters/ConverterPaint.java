/*
 * Converts an Android Paint to and from XML attributes for the Simple XML framework. Write stores
 * color, flags, stroke width, join, cap and style as strings, and read parses them back into a
 * fresh Paint; any other Paint setting comes back at its default.
 */
package ch.uzh.ifi.rerg.flexisketch.utils.converters;

import android.graphics.Paint;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Converter for {@link Paint}s.
 */
public final class ConverterPaint implements Converter<Paint> {
	@Override
	public Paint read(InputNode in) throws Exception {
		Paint p = new Paint();
		// Color is stored as a signed int, so 0xAA6495ED reads back from "-1436248595", which
		// parseInt accepts.
		p.setColor(Integer.parseInt(in.getAttribute("color").getValue()));
		p.setFlags(Integer.parseInt(in.getAttribute("flags").getValue()));
		p.setStrokeWidth(Float.parseFloat(in.getAttribute("strokeWidth").getValue()));
		// Enum valueOf throws IllegalArgumentException for any name that isn't a constant.
		p.setStrokeJoin(Paint.Join.valueOf(in.getAttribute("strokeJoin").getValue()));
		p.setStrokeCap(Paint.Cap.valueOf(in.getAttribute("strokeCap").getValue()));
		p.setStyle(Paint.Style.valueOf(in.getAttribute("style").getValue()));
		return p;
	}

	@Override
	public void write(OutputNode on, Paint p) throws Exception {
		on.setAttribute("color", Integer.toString(p.getColor()));
		on.setAttribute("flags", Integer.toString(p.getFlags()));
		on.setAttribute("strokeWidth", Float.toString(p.getStrokeWidth()));
		on.setAttribute("strokeJoin", p.getStrokeJoin().name());
		on.setAttribute("strokeCap", p.getStrokeCap().name());
		on.setAttribute("style", p.getStyle().name());
	}
}
