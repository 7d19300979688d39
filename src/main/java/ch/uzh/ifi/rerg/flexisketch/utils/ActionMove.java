/*
 * Path step that starts a new contour at (x, y) without drawing. Both coordinates are XML
 * attributes, and they are read back through the constructor. Translate and scale return new
 * objects and leave this one unchanged.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Path;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ActionMove implements PathAction {
	
	@Attribute
	private final float x;
	@Attribute
	private final float y;
	
	public ActionMove(@Attribute(name="x") float x, @Attribute(name="y") float y) {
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
        path.moveTo(x, y);
	}

	@Override
	public ActionMove translate(float dx, float dy) {
		return new ActionMove(x + dx, y + dy);
	}

	@Override
	public ActionMove scale(float sx, float sy) {
		// Scales about the origin, so (5, 8) scaled by 2 becomes (10, 16).
		return new ActionMove(x * sx, y * sy);
	}
	
}
