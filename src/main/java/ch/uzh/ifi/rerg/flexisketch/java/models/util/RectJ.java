package ch.uzh.ifi.rerg.flexisketch.java.models.util;

/**
 * A platform independent rectangle with public float edges. It behaves like android's RectF:
 * a rectangle is empty when left >= right or top >= bottom, the right and bottom edges are not
 * part of it for contains(x, y), and union with an empty rectangle changes nothing.
 */
public class RectJ {

	public float left;
	public float top;
	public float right;
	public float bottom;

	public RectJ() {
	}

	public RectJ(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public RectJ(RectJ r) {
		if (r != null) {
			set(r);
		}
	}

	public final void set(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final void set(RectJ r) {
		set(r.left, r.top, r.right, r.bottom);
	}

	public final float width() {
		return right - left;
	}

	public final float height() {
		return bottom - top;
	}

	public final float centerX() {
		return (left + right) * 0.5f;
	}

	public final float centerY() {
		return (top + bottom) * 0.5f;
	}

	public final boolean isEmpty() {
		return left >= right || top >= bottom;
	}

	/**
	 * True while all four edges are 0, as after resetToZero or the no-argument constructor.
	 */
	public final boolean isAtZero() {
		return left == 0 && top == 0 && right == 0 && bottom == 0;
	}

	public final void resetToZero() {
		set(0, 0, 0, 0);
	}

	public final void offset(float dx, float dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/**
	 * True for a point inside a non-empty rectangle; left and top are inside, right and bottom
	 * are not.
	 */
	public final boolean contains(float x, float y) {
		return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * True if this non-empty rectangle holds r completely.
	 */
	public final boolean contains(RectJ r) {
		return left < right && top < bottom && left <= r.left && top <= r.top && right >= r.right
				&& bottom >= r.bottom;
	}

	/**
	 * True if both rectangles overlap; this rectangle is not changed.
	 */
	public final boolean intersects(RectJ r) {
		return left < r.right && r.left < right && top < r.bottom && r.top < bottom;
	}

	/**
	 * Grows this rectangle to enclose r. An empty r changes nothing, and an empty rectangle
	 * becomes a copy of r.
	 */
	public final void union(RectJ r) {
		if (r.left < r.right && r.top < r.bottom) {
			if (left < right && top < bottom) {
				if (left > r.left) left = r.left;
				if (top > r.top) top = r.top;
				if (right < r.right) right = r.right;
				if (bottom < r.bottom) bottom = r.bottom;
			} else {
				set(r);
			}
		}
	}

	/**
	 * Grows this rectangle to enclose the point.
	 */
	public final void union(float x, float y) {
		if (x < left) {
			left = x;
		} else if (x > right) {
			right = x;
		}
		if (y < top) {
			top = y;
		} else if (y > bottom) {
			bottom = y;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RectJ)) {
			return false;
		}
		RectJ r = (RectJ) o;
		return Float.compare(left, r.left) == 0 && Float.compare(top, r.top) == 0
				&& Float.compare(right, r.right) == 0 && Float.compare(bottom, r.bottom) == 0;
	}

	@Override
	public int hashCode() {
		int result = Float.floatToIntBits(left);
		result = 31 * result + Float.floatToIntBits(top);
		result = 31 * result + Float.floatToIntBits(right);
		return 31 * result + Float.floatToIntBits(bottom);
	}

	@Override
	public String toString() {
		return "RectJ(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}
}
