/*
 * Link menu that follows the selection: on each model change it is shown centred horizontally on
 * the selected link's origin and ending 30 pixels above it, or hidden when the selection is not a
 * Link.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

/**
 * Shows a malleable menu for a link.
 *
 *
 */
public class MenuLinkLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuLinkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onChange(Elements source) {
		if (source.getSelectedElement() instanceof Link) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			PointF theClickPoint = source.getSelectedElement().getOrigin();
			float yOffset = 30;
			// For example, an origin at (200, 100) with a menu 80 wide and 40 high gives a left
			// margin of 160 and a top margin of 100 - 30 - 40 = 30. Before the first layout the
			// width and height are 0, so the menu first lands with its top-left corner there.
			l.setMargins((int)theClickPoint.x - getWidth()/2, 
					(int)(theClickPoint.y - yOffset)  - getHeight(), 0, 0);
			setLayoutParams(l);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}		
	}
}
