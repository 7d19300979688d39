/*
 * Shows a dialog where the user picks one of six geometric figures and, on OK, switches the shared
 * Controller into a FigureDrawState for that figure. onCreate fills an EnumMap that pairs each
 * figure with its button. A click on a figure button calls setDrawingAid, which repaints every
 * button to its default background, records the choice and paints the chosen button as selected.
 * OK hands the last recorded figure to the controller and closes the dialog. Cancel, or a touch
 * outside, closes it and leaves the controller's state unchanged.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogDrawingAid extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogDrawingAid.class);
	
	private final Controller inputController;

	/**
	 * Pairs each figure with its button. The map is filled only in onCreate, so setDrawingAid must
	 * not run before the layout is set. An EnumMap iterates in the enum's declaration order.
	 */
	private final EnumMap<FigureDrawState.Figure, Button> buttons = new EnumMap<>(FigureDrawState.Figure.class);
	/**
	 * The figure that OK passes on. It starts as LINE, so pressing OK without clicking any figure
	 * still produces a line figure.
	 */
	private FigureDrawState.Figure currentDrawingAid;

	public DialogDrawingAid(Context context, Controller inputController) {
		super(context);
		this.inputController = inputController;
		this.currentDrawingAid = FigureDrawState.Figure.LINE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_drawing_aid_title);
		setContentView(R.layout.dialog_drawing_aid);
		setCanceledOnTouchOutside(true);

		// Emptied before refilling, so the map holds only views found in the layout that was just
		// set.
		buttons.clear();
		buttons.put(FigureDrawState.Figure.LINE, (Button) findViewById(R.id.dialog_drawing_aid_button_line));
		buttons.put(FigureDrawState.Figure.CIRCLE, (Button) findViewById(R.id.dialog_drawing_aid_button_circle));
		buttons.put(FigureDrawState.Figure.RECTANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_rectangle));
		buttons.put(FigureDrawState.Figure.TRIANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_triangle));
		buttons.put(FigureDrawState.Figure.RHOMBUS, (Button) findViewById(R.id.dialog_drawing_aid_button_rhombus));
		buttons.put(FigureDrawState.Figure.MAN, (Button) findViewById(R.id.dialog_drawing_aid_button_man));

		
		// The loop variable is final, so each anonymous listener keeps its own entry. For example,
		// a click on the circle button calls setDrawingAid(CIRCLE).
		for (final Map.Entry<FigureDrawState.Figure, Button> button : buttons.entrySet()) {
			// Select the drawing aid on click
			button.getValue().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setDrawingAid(button.getKey());
				};
			});
		}

		Button buttonOk = (Button) findViewById(R.id.dialog_drawing_aid_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				log.debug(Logging.NEUTRAL,"Geometric Figures Dialog, 'ok' pushed");
				// Each OK builds a new FigureDrawState from the figure picked last. It also passes
				// in the same controller that receives the new state.
				inputController.setInputState(new FigureDrawState(currentDrawingAid, inputController));
				dismiss();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_drawing_aid_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				log.debug(Logging.NEUTRAL,"Geometric Figures Dialog canceled");
				dismiss();
			}
		});
	}

	private void setDrawingAid(FigureDrawState.Figure drawingAid) {
		// All six buttons are reset first, so at most one of them shows a selected background
		// after the switch below.
		buttons.get(FigureDrawState.Figure.LINE).setBackgroundResource(R.drawable.drawing_aid_line_default);
		buttons.get(FigureDrawState.Figure.CIRCLE).setBackgroundResource(R.drawable.drawing_aid_circle_default);
		buttons.get(FigureDrawState.Figure.RECTANGLE).setBackgroundResource(R.drawable.drawing_aid_rectangle_default);
		buttons.get(FigureDrawState.Figure.TRIANGLE).setBackgroundResource(R.drawable.drawing_aid_triangle_default);
		buttons.get(FigureDrawState.Figure.RHOMBUS).setBackgroundResource(R.drawable.drawing_aid_rhombus_default);
		buttons.get(FigureDrawState.Figure.MAN).setBackgroundResource(R.drawable.drawing_aid_man_default);

		// The choice is stored before the repaint finishes. OK reads this field, whatever the
		// button looks like.
		currentDrawingAid = drawingAid;
		Button button = buttons.get(currentDrawingAid);
		
		// Picks the selected drawable for the chosen figure. A figure outside these six cases
		// still becomes the current choice, but every button keeps its default look.
		switch (currentDrawingAid) {
			case LINE:
				button.setBackgroundResource(R.drawable.drawing_aid_line_selected);
				break;
			case CIRCLE:
				button.setBackgroundResource(R.drawable.drawing_aid_circle_selected);
				break;
			case RECTANGLE:
				button.setBackgroundResource(R.drawable.drawing_aid_rectangle_selected);
				break;
			case TRIANGLE:
				button.setBackgroundResource(R.drawable.drawing_aid_triangle_selected);
				break;
			case RHOMBUS:
				button.setBackgroundResource(R.drawable.drawing_aid_rhombus_selected);
				break;
			case MAN:
				button.setBackgroundResource(R.drawable.drawing_aid_man_selected);
				break;
		}
	}

}
