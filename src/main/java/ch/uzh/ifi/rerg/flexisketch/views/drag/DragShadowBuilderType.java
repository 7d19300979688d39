package ch.uzh.ifi.rerg.flexisketch.views.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

// Defines the shadow that is rendered while dragging a symbol type from the type list
public class DragShadowBuilderType extends View.DragShadowBuilder {
	private Drawable shadow;

	/**
	 * The size comes from the drawable's bounds, not its intrinsic size, so bounds must be set
	 * before dragging. TypeListAdapter sets them through setCompoundDrawablesWithIntrinsicBounds.
	 */
	public DragShadowBuilderType(Drawable shadow) {
		this.shadow = shadow;
	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch) {
		// Sets the size of the shadow to the size of the drawable
		size.set(shadow.getBounds().width(), shadow.getBounds().height());
		// Sets the touch point's position to be in the middle of the drag
		// shadow
		touch.set(shadow.getBounds().width() / 2, shadow.getBounds().height() / 2);
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		shadow.draw(canvas);
	}
}
