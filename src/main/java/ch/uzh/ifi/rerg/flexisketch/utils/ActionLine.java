/*
 * Path step that draws a straight line to (x, y). Both coordinates are XML attributes, and they
 * are read back through the constructor. Translate and scale return new objects and leave this one
 * unchanged.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Path;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ActionLine implements PathAction {
	
	@Attribute
	private final float x;
	@Attribute
	private final float y;
	
	public ActionLine(@Attribute(name="x") float x, @Attribute(name="y") float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public void apply(Path path) {
		path.lineTo(x, y);
	}

	@Override
	public ActionLine translate(float dx, float dy) {
		return new ActionLine(x + dx, y + dy);
	}

	@Override
	public ActionLine scale(float sx, float sy) {
		// Scales about the origin: (10, 20) scaled by 2 and 3 becomes (20, 60).
		return new ActionLine(x * sx, y * sy);
	}
	
}
