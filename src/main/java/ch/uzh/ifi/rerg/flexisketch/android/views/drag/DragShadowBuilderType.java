/*
 * Drag shadow that paints a given Drawable, sized to the Drawable's current bounds, with the touch
 * point at its centre so the finger holds the middle of the image.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DragShadowBuilderType extends View.DragShadowBuilder{
	private Drawable shadow;
	
	public DragShadowBuilderType(Drawable shadow) {
		this.shadow = shadow;
	}
	
	public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
		outShadowSize.set(shadow.getBounds().width(), shadow.getBounds().height());
		// Integer halves, so bounds of 101 by 51 give a touch point of (50, 25).
		outShadowTouchPoint.set(shadow.getBounds().width()/2, shadow.getBounds().height()/2);
	}
	
	public void onDrawShadow (Canvas canvas) {
		shadow.draw(canvas);
	}

}
