package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

/**
 * Shows a malleable menu for an annotation.
 *
 *
 */
public class MenuAnnotationLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	public MenuAnnotationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	public void onChange(Elements source) {
		// Shown only while an Annotation is selected, placed directly above the top-left corner of
		// its boundaries.
		if (source.getSelectedElement() instanceof Annotation) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RectF boundaries = source.getSelectedElement().getBoundaries();
			// The top margin subtracts the menu's current height, so the menu ends at the annotation's
			// top edge.
			l.setMargins((int)boundaries.left, 
					(int)boundaries.top - getHeight(), 0, 0);
			setLayoutParams(l);		
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
