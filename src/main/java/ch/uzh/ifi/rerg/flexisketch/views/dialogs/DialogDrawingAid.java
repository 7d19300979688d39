/*
 * Lets the user pick one of six geometric figures and, on OK, switches the InputController to a
 * new FigureDrawState for that figure. Buttons are stored in an EnumMap keyed by figure, and one
 * loop attaches a listener to each. Each click calls setDrawingAid, which repaints all six buttons
 * and records the choice. The constructor sets LINE as the choice used when OK is pressed without
 * any click. Cancel dismisses without touching the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.FigureDrawState;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.util.EnumMap;
import java.util.Map;

public class DialogDrawingAid extends Dialog {

    /**
     * Maps each figure to its button, iterating in enum declaration order. setDrawingAid calls get
     * for all six figures, so every entry must be filled in by onCreate before any click.
     */
    private final EnumMap<FigureDrawState.Figure, Button> buttons = new EnumMap<>(FigureDrawState.Figure.class);
    private final InputController inputController;
    private FigureDrawState.Figure currentDrawingAid;

    public DialogDrawingAid(Context context, InputController inputController) {
        super(context);
        this.inputController = inputController;
        // Default handed to the controller if OK is pressed without a click. Note that onCreate
        // never calls setDrawingAid, so this default is not highlighted.
        currentDrawingAid = FigureDrawState.Figure.LINE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dialog_drawing_aid_title);
        setContentView(R.layout.dialog_drawing_aid);

        // Clearing drops entries from any earlier layout, so the map holds only buttons from the
        // view just set.
        buttons.clear();
        buttons.put(FigureDrawState.Figure.LINE, (Button) findViewById(R.id.dialog_drawing_aid_button_line));
        buttons.put(FigureDrawState.Figure.CIRCLE, (Button) findViewById(R.id.dialog_drawing_aid_button_circle));
        buttons.put(FigureDrawState.Figure.RECTANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_rectangle));
        buttons.put(FigureDrawState.Figure.TRIANGLE, (Button) findViewById(R.id.dialog_drawing_aid_button_triangle));
        buttons.put(FigureDrawState.Figure.RHOMBUS, (Button) findViewById(R.id.dialog_drawing_aid_button_rhombus));
        buttons.put(FigureDrawState.Figure.MAN, (Button) findViewById(R.id.dialog_drawing_aid_button_man));

        // Each listener captures its own final entry, so a click passes that button's figure
        // rather than the last one iterated.
        for (final Map.Entry<FigureDrawState.Figure, Button> button : buttons.entrySet()) {
            button.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDrawingAid(button.getKey());
                }
            });
        }

        final Button buttonOk = findViewById(R.id.dialog_drawing_aid_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserLogging.s("Geometric Figures Dialog, 'ok' pushed");
                // A fresh state object is built on each press. The controller's input state is
                // replaced only here, so Cancel leaves it as it was.
                inputController.setInputState(new FigureDrawState(currentDrawingAid));
                dismiss();
            }
        });

        final Button buttonCancel = findViewById(R.id.dialog_drawing_aid_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserLogging.s("Geometric Figures Dialog canceled");
                dismiss();
            }
        });
    }

    /**
     * Resets all six buttons to their default drawables, records the choice, and then sets the
     * selected drawable on the one matching button.
     */
    private void setDrawingAid(FigureDrawState.Figure drawingAid) {
        // reset all selections
        buttons.get(FigureDrawState.Figure.LINE).setBackgroundResource(R.drawable.drawing_aid_line_default);
        buttons.get(FigureDrawState.Figure.CIRCLE).setBackgroundResource(R.drawable.drawing_aid_circle_default);
        buttons.get(FigureDrawState.Figure.RECTANGLE).setBackgroundResource(R.drawable.drawing_aid_rectangle_default);
        buttons.get(FigureDrawState.Figure.TRIANGLE).setBackgroundResource(R.drawable.drawing_aid_triangle_default);
        buttons.get(FigureDrawState.Figure.RHOMBUS).setBackgroundResource(R.drawable.drawing_aid_rhombus_default);
        buttons.get(FigureDrawState.Figure.MAN).setBackgroundResource(R.drawable.drawing_aid_man_default);

        // Stored before the lookup, so both the switch below and a later OK press use the same
        // figure.
        currentDrawingAid = drawingAid;
        Button button = buttons.get(currentDrawingAid);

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
