/*
 * Floating menu for a selected picture: on each elements-container change it moves so its
 * bottom-left corner sits at the picture origin on screen, and it enables the add-type button only
 * for pictures with no type. Any other selection hides it.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

/**
 * Shows a malleable menu for a picture.
 *
 *
 */
public class MenuPictureLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuPictureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Required before a picture can be selected; it converts the model origin to screen
	 * coordinates.
	 */
	private Controller controller;

	public void setController(Controller controller) {
		this.controller = controller;
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		if (source.getSelectedElement() instanceof Picture) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			PointJ theClickPoint = controller.getScreenPoint(source.getSelectedElement().getOrigin());
			l.setMargins((int)theClickPoint.x, (int)theClickPoint.y - getHeight(), 0, 0);
			Button b = (Button) findViewById(R.id.main_menu_button_add_type_picture);
			Picture picture = (Picture)source.getSelectedElement();
			// An empty type gives an enabled button at full opacity; any type leaves the button
			// disabled and dimmed to 0.4 alpha.
			if(picture.getType().isEmpty()) {
				b.setEnabled(true);
				b.setAlpha(1.0f);
			}
			else {
				b.setEnabled(false);
				b.setAlpha(0.4f);
			}
			setLayoutParams(l);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
