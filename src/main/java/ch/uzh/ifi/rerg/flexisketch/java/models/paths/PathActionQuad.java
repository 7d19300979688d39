/*
 * A path step that holds two points, (x1, y1) and (x2, y2), as four XML attributes; being final,
 * it is never changed, and translate and scale return a new step with both points transformed the
 * same way.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PathActionQuad implements IPathAction {

	@Attribute
	private final float x1;
	@Attribute
	private final float y1;
	@Attribute
	private final float x2;
	@Attribute
	private final float y2;
	
	public PathActionQuad(@Attribute(name="x1") float x1, 
					  @Attribute(name="y1") float y1, 
					  @Attribute(name="x2") float x2, 
					  @Attribute(name="y2") float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public float getX1() {
		return x1;
	}

	public float getY1() {
		return y1;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}
	
	/**
	 * Both points shift by the same delta: (0, 0) and (4, 2) moved by (1, 1) give (1, 1) and (5,
	 * 3).
	 */
	@Override
	public PathActionQuad translate(float dx, float dy) {
		return new PathActionQuad(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
	}

	/**
	 * Scales about the origin, x values by sx and y values by sy, so both points keep their place
	 * relative to it.
	 */
	@Override
	public PathActionQuad scale(float sx, float sy) {
		return new PathActionQuad(x1 * sx, y1 * sy, x2 * sx, y2 * sy);
	}

}
