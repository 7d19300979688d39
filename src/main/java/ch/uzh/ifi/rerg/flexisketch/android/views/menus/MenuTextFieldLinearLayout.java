/*
 * Floating menu for a selected text field, repositioned on every elements-container change and
 * hidden when anything else is selected.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * Shows a malleable menu for a text field.
 *
 *
 */
public class MenuTextFieldLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	public MenuTextFieldLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	/**
	 * Has to be set before a text field is selected, because it maps model points to screen
	 * points.
	 */
	private Controller controller;

	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		if (source.getSelectedElement() instanceof TextField) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectJ boundaries = source.getSelectedElement().getVisibleBoundaries();
			// Anchored to the top-left of the visible boundaries and lifted by the menu's own
			// height, so its bottom edge rests on the field's top edge; before the first layout
			// the height is 0 and the menu overlaps the field.
			PointJ corner = controller.getScreenPoint(new PointJ(boundaries.left, boundaries.top));
			l.setMargins((int)corner.x, 
					(int)corner.y - getHeight(), 0, 0);
			setLayoutParams(l);		
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
