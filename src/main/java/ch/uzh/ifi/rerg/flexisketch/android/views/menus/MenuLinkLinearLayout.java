/*
 * Floating action menu that, on each change of the elements container, appears centred above the
 * selected link and hides for any other selection.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

/**
 * Shows a malleable menu for a link.
 *
 *
 */
public class MenuLinkLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuLinkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be set before a link is selected, because onChange uses it to map model points to
	 * screen points.
	 */
	private Controller controller;

	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		if (source.getSelectedElement() instanceof Link) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			PointJ theClickPoint = controller.getScreenPoint(source.getSelectedElement().getOrigin());
			float yOffset = 30;
			// Centred horizontally on the link origin, with its bottom edge 30 px above it: an
			// origin on screen at (200, 300) with width 100 and height 40 gives margins 150 and
			// 230. Before the first layout pass the width and height are 0.
			l.setMargins((int)theClickPoint.x - getWidth()/2, 
					(int)(theClickPoint.y - yOffset)  - getHeight(), 0, 0);
			setLayoutParams(l);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
