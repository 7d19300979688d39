/*
 * Places a floating menu above the selected TextBox and shows it each time the ElementsContainer
 * reports a change, and hides it for any other selection. onChange turns the box's visible
 * top-left corner into screen coordinates through the Controller. It then moves the menu up by its
 * own height and sets the hide toggle from the box's hidden flag.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

/**
 * Shows a malleable menu for a text box.
 *
 *
 */
public class MenuTextBoxLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuTextBoxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be set before an onChange runs with a TextBox selected, because that path calls
	 * getScreenPoint on it.
	 */
	private Controller controller;

	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		// Shown only while a TextBox is selected, placed directly above the top-left corner of its
		// visible boundaries.
		if (source.getSelectedElement() instanceof TextBox) {
			TextBox textBox = (TextBox) source.getSelectedElement();
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectJ boundaries = textBox.getVisibleBoundaries();
			PointJ corner = controller.getScreenPoint(new PointJ(boundaries.left, boundaries.top));
			// Example: a corner at screen (120, 400) with a menu 50 pixels high gives a left
			// margin of 120 and a top margin of 350. Before the menu has been laid out, getHeight
			// is 0, so the menu then covers the corner instead of sitting above it.
			l.setMargins((int)corner.x, 
					(int)corner.y - getHeight(), 0, 0);
			setLayoutParams(l);		
			setVisibility(View.VISIBLE);
			ToggleButton button = (ToggleButton) findViewById(R.id.main_menu_button_hide_textBox);
			// The hide toggle's checked state follows isHidden.
			if(textBox.isHidden()) {
				button.setChecked(true);
			}
			else {
				button.setChecked(false);
			}
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
