/*
 * Shows a floating menu directly above the selected text field on each model change, and hides it
 * otherwise. It anchors to the field's top-left boundary and changes no buttons.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

/**
 * Shows a malleable menu for a text field.
 *
 *
 */
public class MenuTextFieldLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	public MenuTextFieldLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	public void onChange(Elements source) {
		if (source.getSelectedElement() instanceof TextField) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectF boundaries = source.getSelectedElement().getBoundaries();
			// getHeight is the menu's last laid-out height and is 0 before its first layout; in
			// that case the menu starts at the field's top instead of above it.
			l.setMargins((int)boundaries.left, 
					(int)boundaries.top - getHeight(), 0, 0);
			setLayoutParams(l);		
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
