/*
 * Floating menu for a selected symbol, updated on every elements-container change: its bottom-left
 * corner sits at the symbol origin, the add-type button is enabled only for an untyped symbol, and
 * the merge toggle is cleared unless the controller is merging.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

/**
 * Shows a malleable menu for a symbol.
 *
 *
 */
public class MenuSymbolLinearLayout extends LinearLayout implements IOnChangeListener<ElementsContainer> {

	public MenuSymbolLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	/**
	 * Must be set before a symbol is selected; supplies screen coordinates and the current input
	 * state.
	 */
	private Controller controller;
	
	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void onChange(ElementsContainer source) {
		if (source.getSelectedElement() instanceof Symbol) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			PointJ theClickPoint = controller.getScreenPoint(source.getSelectedElement().getOrigin());
			l.setMargins((int)theClickPoint.x, (int)theClickPoint.y - getHeight(), 0, 0);
			setLayoutParams(l);
			
			Button b = (Button) findViewById(R.id.main_menu_button_add_type);
			Symbol symbol = (Symbol)source.getSelectedElement();
			// Same rule as for pictures: an empty type means enabled at full opacity, while any
			// type means disabled at 0.4 alpha.
			if(symbol.getType().isEmpty()) {
				b.setEnabled(true);
				b.setAlpha(1.0f);
			}
			else {
				b.setEnabled(false);
				b.setAlpha(0.4f);
			}
			
			ToggleButton tb = (ToggleButton) findViewById(R.id.main_menu_toggle_button_merge_symbol);
			// This only unchecks; while in MergeState the toggle keeps its current state, so
			// leaving merge mode is reflected on the next change.
			if(!(controller.getInputState() instanceof MergeState))
				tb.setChecked(false);
			
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
