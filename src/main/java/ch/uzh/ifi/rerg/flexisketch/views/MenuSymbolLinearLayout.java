/*
 * Shows a floating menu just above the selected symbol on each model change, and hides it for any
 * other selection. Each update enables the add-type button only for an untyped symbol. It also
 * unchecks the merge toggle whenever the controller is no longer in merge mode. setController must
 * be called before a symbol is selected, because onChange reads the controller then.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

/**
 * Shows a malleable menu for a symbol.
 *
 *
 */
public class MenuSymbolLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	public MenuSymbolLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	/**
	 * Stays null until setController is called.
	 */
	private InputController controller;
	
	public void setController(InputController controller) {
		this.controller = controller;
	}

	@Override
	public void onChange(Elements source) {
		if (source.getSelectedElement() instanceof Symbol) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			PointF theClickPoint = source.getSelectedElement().getOrigin();
			// For example, an origin y of 300 and a menu height of 48 give a top margin of 252,
			// which puts the menu's bottom edge on the origin.
			l.setMargins((int)theClickPoint.x, (int)theClickPoint.y - getHeight(), 0, 0);
			setLayoutParams(l);
			
			Button b = (Button) findViewById(R.id.main_menu_button_add_type);
			Symbol symbol = (Symbol)source.getSelectedElement();
			if(symbol.getType().isEmpty()) {
				b.setEnabled(true);
				b.setAlpha(1.0f);
			}
			else {
				b.setEnabled(false);
				b.setAlpha(0.4f);
			}
			
			ToggleButton tb = (ToggleButton) findViewById(R.id.main_menu_toggle_button_merge_symbol);
			// This only unchecks the toggle; while MergeState is active a checked toggle is left
			// as it is.
			if(!(controller.getInputState() instanceof MergeState))
				tb.setChecked(false);
			
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
