/*
 * A path step that holds one point (x, y), stored as two XML attributes; translate and scale never
 * change it, they return a new step with the moved or scaled point.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PathActionLine implements IPathAction {
	
	@Attribute
	private final float x;
	@Attribute
	private final float y;
	
	public PathActionLine(@Attribute(name="x") float x, @Attribute(name="y") float y) {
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
	public PathActionLine translate(float dx, float dy) {
		return new PathActionLine(x + dx, y + dy);
	}

	/**
	 * Scales about the origin (0, 0), each axis on its own: (2, 3) with sx 2 and sy 0.5 gives (4,
	 * 1.5).
	 */
	@Override
	public PathActionLine scale(float sx, float sy) {
		return new PathActionLine(x * sx, y * sy);
	}
	
}
