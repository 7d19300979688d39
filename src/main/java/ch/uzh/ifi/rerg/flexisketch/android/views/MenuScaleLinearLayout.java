package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.java.util.RectJ;

/**
 * Shows a malleable menu for a scalable item.
 *
 *
 */
public class MenuScaleLinearLayout extends LinearLayout implements OnChangeListener<ElementsContainer> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onChange(ElementsContainer source) {
		// Shown for any selected IScalableElement, with its top-left corner at the lower-right
		// corner of the element's visible boundaries.
		if (source.getSelectedElement() instanceof IScalableElement) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectJ boundaries = source.getSelectedElement().getVisibleBoundaries();
			// Margins are truncated to whole pixels.
			l.setMargins((int)boundaries.right, 
					(int)boundaries.bottom, 0, 0);
			setLayoutParams(l);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
