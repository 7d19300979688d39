/*
 * Keeps a floating menu above the selected text box, moving it on each model change and hiding it
 * for any other selection. Its corner follows the box's top-left boundary, raised by the menu's
 * height, and the hide toggle mirrors whether the box is hidden.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

/**
 * Shows a malleable menu for a text box.
 *
 *
 */
public class MenuTextBoxLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuTextBoxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onChange(Elements source) {
		if (source.getSelectedElement() instanceof TextBox) {
			TextBox textBox = (TextBox) source.getSelectedElement();
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectF boundaries = textBox.getBoundaries();
			// For example, left 40, top 200 and a menu height of 50 give margins 40 and 150. A
			// menu taller than the box's top gives a negative top margin.
			l.setMargins((int)boundaries.left, 
					(int)boundaries.top - getHeight(), 0, 0);
			setLayoutParams(l);		
			setVisibility(View.VISIBLE);
			// findViewById searches only this layout's own subtree, so the toggle must be one of
			// its children.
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
