package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

/**
 * Shows a malleable menu for a scalable item.
 *
 *
 */
public class MenuScaleLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onChange(Elements source) {
		// Shown for any selected IElement.ScaleableElement, with its top-left corner at the lower-right
		// corner of the element's visible boundaries.
		if (source.getSelectedElement() instanceof IElement.ScaleableElement) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectF boundaries = source.getSelectedElement().getBoundaries();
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
