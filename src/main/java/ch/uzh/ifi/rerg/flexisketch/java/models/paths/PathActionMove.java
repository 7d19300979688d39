/*
 * A path step that holds one point (x, y) as XML attributes; the fields are final, so translate
 * and scale each build a new step instead of changing this one.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PathActionMove implements IPathAction {
	
	@Attribute
	private final float x;
	@Attribute
	private final float y;
	
	public PathActionMove(@Attribute(name="x") float x, @Attribute(name="y") float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Adds the deltas to the point: (5, 5) moved by (-2, 1) gives (3, 6).
	 */
	@Override
	public PathActionMove translate(float dx, float dy) {
		return new PathActionMove(x + dx, y + dy);
	}

	@Override
	public PathActionMove scale(float sx, float sy) {
		return new PathActionMove(x * sx, y * sy);
	}
	
}
