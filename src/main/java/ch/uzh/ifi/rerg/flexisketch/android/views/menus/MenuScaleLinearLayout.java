/*
 * Shows a floating menu for any selected element implementing IScalableElement and hides it
 * otherwise, refreshed on every elements-container change.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * Shows a malleable menu for a scalable item.
 *
 *
 */
public class MenuScaleLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needed before a scalable element is selected, to convert model coordinates to screen
	 * coordinates.
	 */
	private Controller controller;

	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		if (source.getSelectedElement() instanceof IScalableElement) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchored to the bottom-right corner of the visible boundaries; no height is
			// subtracted, so the menu's top-left corner lies on that corner and the menu hangs
			// below and to the right of the element.
			RectJ boundaries = source.getSelectedElement().getVisibleBoundaries();
			PointJ corner = controller.getScreenPoint(new PointJ(boundaries.right, boundaries.bottom));
			l.setMargins((int)corner.x, 
					(int)corner.y, 0, 0);
			setLayoutParams(l);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
