/*
 * Shows this layout beside the selected symbol and hides it otherwise, re-placing it on every
 * change of the Elements model.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.uzh.ifi.rerg.flexisketch.models.OnChangeListener;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

public class MenuSymbolScaleLinearLayout extends LinearLayout implements OnChangeListener<Elements> {

    public MenuSymbolScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onChange(Elements model) {
        // A selected Symbol puts the layout's top-left at the bottom-right of its boundaries
        // through left and top margins, cast to int; right 120.7 and bottom 80.2 give margins 120
        // and 80.
        if (model.getSelectedElement()  instanceof Symbol) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) ((Symbol) model.getSelectedElement()).getBoundaries().right, (int) ((Symbol) model.getSelectedElement()).getBoundaries().bottom, 0, 0);
            this.setLayoutParams(lp);
            this.setVisibility(VISIBLE);
        } else {
            // Any other selection, or none, hides the layout with INVISIBLE, which still keeps its
            // space in the parent.
            this.setVisibility(INVISIBLE);
        }
    }
}
