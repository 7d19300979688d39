/*
 * Lets the user choose a sketch color from eight swatch buttons and a stroke width from four width
 * buttons, then applies both to the shared sketch paint in PaintLibrary. The two pending values
 * start from that paint and change on each button click. They reach the paint only when OK is
 * pressed. Cancel just dismisses the dialog. setColor and setStrokeWidth both redraw every related
 * button's background and then record the value. onCreate must look up all buttons before calling
 * either setter.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.models.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

public class DialogColor extends Dialog {

    /**
     * Pending color, read from the shared sketch paint when the dialog object is constructed, not
     * in onCreate. Swatch clicks overwrite it, but it reaches the paint only through the OK
     * handler.
     */
    private int currentColor = PaintLibrary.getLibrary().getSketchPaint().getColor();
    /**
     * Pending stroke width, captured the same way. setStrokeWidth compares it by exact float
     * equality against 1, 3, 5 and 8, so any other width highlights no button but is still kept
     * and written back unchanged on OK.
     */
    private float currentSrokeWidth = PaintLibrary.getLibrary().getSketchPaint().getStrokeWidth();
    private Button buttonColorRed;
    private Button buttonColorOrange;
    private Button buttonColorYellow;
    private Button buttonColorGreen;
    private Button buttonColorCyan;
    private Button buttonColorBlue;
    private Button buttonColorMagenta;
    private Button buttonColorBlack;
    private Button buttonStrokeWidthUltraThin;
    private Button buttonStrokeWidthThin;
    private Button buttonStrokeWidthMiddle;
    private Button buttonStrokeWidthThick;

    public DialogColor(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dialog_color_title);
        // The layout must be set before the findViewById calls below, otherwise they would find no
        // buttons to attach listeners to.
        setContentView(R.layout.dialog_color);

        buttonColorRed = findViewById(R.id.dialog_color_button_red);
        buttonColorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.RED);
            }
        });
        buttonColorOrange = findViewById(R.id.dialog_color_button_orange);
        buttonColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orange
                setColor(0xFFFF8000);
            }
        });
        buttonColorYellow = findViewById(R.id.dialog_color_button_yellow);
        buttonColorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.YELLOW);
            }
        });
        buttonColorGreen = findViewById(R.id.dialog_color_button_green);
        buttonColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.GREEN);
            }
        });
        buttonColorCyan = findViewById(R.id.dialog_color_button_cyan);
        buttonColorCyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.CYAN);
            }
        });
        buttonColorBlue = findViewById(R.id.dialog_color_button_blue);
        buttonColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.BLUE);
            }
        });
        buttonColorMagenta = findViewById(R.id.dialog_color_button_magenta);
        buttonColorMagenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.MAGENTA);
            }
        });
        buttonColorBlack = findViewById(R.id.dialog_color_button_black);
        buttonColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.BLACK);
            }
        });

        buttonStrokeWidthUltraThin = findViewById(R.id.dialog_color_button_stroke_ultra_thin);
        buttonStrokeWidthUltraThin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widths 1, 3, 5 and 8 used by these four listeners must match the equality
                // checks in setStrokeWidth for the clicked button to be highlighted.
                setStrokeWidth(1.0f);
            }
        });
        buttonStrokeWidthThin = findViewById(R.id.dialog_color_button_stroke_thin);
        buttonStrokeWidthThin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(3.0f);
            }
        });
        buttonStrokeWidthMiddle = findViewById(R.id.dialog_color_button_stroke_middle);
        buttonStrokeWidthMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(5.0f);
            }
        });
        buttonStrokeWidthThick = findViewById(R.id.dialog_color_button_stroke_thick);
        buttonStrokeWidthThick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(8.0f);
            }
        });

        // buttons
        final Button buttonOk = findViewById(R.id.dialog_color_button_ok);
        // Captured so the anonymous listeners, inside which this refers to the listener itself,
        // can dismiss the dialog.
        final DialogColor color = this;
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserLogging.s("Color Dialog, 'ok' pushed");
                // Only here does the shared paint change, and both pending values are written
                // together, so Cancel leaves color and width exactly as they were.
                PaintLibrary.getLibrary().getSketchPaint().setColor(currentColor);
                PaintLibrary.getLibrary().getSketchPaint().setStrokeWidth(currentSrokeWidth);
                color.dismiss();
            }
        });
        final Button buttonCancel = findViewById(R.id.dialog_color_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserLogging.s("Color Dialog canceled");
                color.dismiss();
            }
        });

        // Highlights the buttons matching the starting values. This must run after every button
        // field is assigned, because both setters dereference all of them.
        setColor(currentColor);
        setStrokeWidth(currentSrokeWidth);
    }

    /**
     * Resets every swatch to its plain drawable, then swaps in the selected drawable for at most
     * one exact ARGB match. For example, Color.BLUE highlights only the blue button. A
     * semi-transparent red differs from Color.RED in its alpha byte, so it matches nothing and all
     * swatches stay plain.
     */
    private void setColor(int color) {
        // reset all selections
        buttonColorRed.setBackgroundResource(R.drawable.color_red);
        buttonColorOrange.setBackgroundResource(R.drawable.color_orange);
        buttonColorYellow.setBackgroundResource(R.drawable.color_yellow);
        buttonColorGreen.setBackgroundResource(R.drawable.color_green);
        buttonColorCyan.setBackgroundResource(R.drawable.color_cyan);
        buttonColorBlue.setBackgroundResource(R.drawable.color_blue);
        buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta);
        buttonColorBlack.setBackgroundResource(R.drawable.color_black);

        // select current color
        if (color == Color.RED) {
            buttonColorRed.setBackgroundResource(R.drawable.color_red_selected);
        }
        else if (color == 0xFFFF8000) {
            buttonColorOrange.setBackgroundResource(R.drawable.color_orange_selected);
        }
        else if (color == Color.YELLOW) {
            buttonColorYellow.setBackgroundResource(R.drawable.color_yellow_selected);
        }
        else if (color == Color.GREEN) {
            buttonColorGreen.setBackgroundResource(R.drawable.color_green_selected);
        }
        else if (color == Color.CYAN) {
            buttonColorCyan.setBackgroundResource(R.drawable.color_cyan_selected);
        }
        else if (color == Color.BLUE) {
            buttonColorBlue.setBackgroundResource(R.drawable.color_blue_selected);
        }
        else if (color == Color.MAGENTA) {
            buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta_selected);
        }
        else if (color == Color.BLACK) {
            buttonColorBlack.setBackgroundResource(R.drawable.color_black_selected);
        }

        // Stored whether or not a swatch matched, so an unmatched starting color survives an OK
        // press unchanged.
        currentColor = color;
    }

    /**
     * Follows the same reset-then-select steps as setColor. For example, 3.0f highlights the thin
     * button, while 4.0f matches no branch and leaves all four plain.
     */
    private void setStrokeWidth(float strokeWidth) {
        // reset all selections
        buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin);
        buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin);
        buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle);
        buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick);

        // select current stroke width
        if (strokeWidth == 1.0f) {
            buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin_selected);
        }
        else if (strokeWidth == 3.0f) {
            buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin_selected);
        }
        else if (strokeWidth == 5.0f) {
            buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle_selected);
        }
        else if (strokeWidth == 8.0f) {
            buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick_selected);
        }

        // Kept even when no button matched, so OK writes back exactly this value.
        currentSrokeWidth = strokeWidth;
    }
}
