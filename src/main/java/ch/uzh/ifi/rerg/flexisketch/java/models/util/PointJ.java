/*
 * A mutable float point that is changed in place through set and offset, and matches another point
 * only when both coordinates compare equal under Float.compare.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.util;

/**
 * A platform independent point with two public float coordinates, like android's PointF.
 */
public class PointJ {

	public float x;
	public float y;

	public PointJ() {
	}

	public PointJ(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PointJ(PointJ point) {
		this.x = point.x;
		this.y = point.y;
	}

	public final void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final void set(PointJ point) {
		this.x = point.x;
		this.y = point.y;
	}

	public final void offset(float dx, float dy) {
		this.x += dx;
		this.y += dy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PointJ)) {
			return false;
		}
		PointJ other = (PointJ) o;
		// Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, which agrees with
		// floatToIntBits in hashCode, so equal points always hash alike.
		return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "PointJ(" + x + ", " + y + ")";
	}
}
