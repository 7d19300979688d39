/*
 * Lets the user choose a pending pen color and stroke width, which are applied to the paints held
 * by PaintLibrary only when OK is pressed. The pending values start from the sketch paint when the
 * dialog object is constructed. Each swatch or width button calls setColor or setStrokeWidth,
 * which store the value and move the selected highlight. OK copies the color into the sketch and
 * text element paints and the width into the sketch paint; Cancel or a touch outside dismisses
 * without writing anything.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogColor extends Dialog {

    // Logging
    private static Logger log = LoggerFactory.getLogger(DialogColor.class);

    /**
     * Kept as fields because setColor and setStrokeWidth reset and re-highlight them; they stay
     * null until onCreate finds them.
     */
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

    /**
     * The pending color is read from the sketch paint when the dialog is constructed, not when it
     * is shown, and it reaches the paint only when OK is pressed.
     */
    private int currentColor = PaintLibrary.getLibrary().getSketchPaint().getColor();
    /**
     * The pending stroke width follows the same lifecycle as currentColor; on OK only the sketch
     * paint's width is updated, and the text element paint's width is left as it was.
     */
    private float currentSrokeWidth = PaintLibrary.getLibrary().getSketchPaint().getStrokeWidth();

    public DialogColor(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_color_title);
        setContentView(R.layout.dialog_color);
        setCanceledOnTouchOutside(true);
        final Dialog color = this;

        // Each color button only records a pending choice through setColor; nothing is written to
        // the paint library until OK.
        buttonColorRed = (Button) findViewById(R.id.dialog_color_button_red);
        buttonColorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.RED);
            }
        });
        buttonColorOrange = (Button) findViewById(R.id.dialog_color_button_orange);
        buttonColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This literal must match the one setColor compares against, or the orange button
                // would store its color without showing as selected.
                setColor(0xffff8000);
            }
        });
        buttonColorYellow = (Button) findViewById(R.id.dialog_color_button_yellow);
        buttonColorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.YELLOW);
            }
        });
        buttonColorGreen = (Button) findViewById(R.id.dialog_color_button_green);
        buttonColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.GREEN);
            }
        });
        buttonColorCyan = (Button) findViewById(R.id.dialog_color_button_cyan);
        buttonColorCyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.CYAN);
            }
        });
        buttonColorBlue = (Button) findViewById(R.id.dialog_color_button_blue);
        buttonColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.BLUE);
            }
        });
        buttonColorMagenta = (Button) findViewById(R.id.dialog_color_button_magenta);
        buttonColorMagenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same matching rule as the orange literal applies here.
                setColor(0xffFF00FF);
            }
        });
        buttonColorBlack = (Button) findViewById(R.id.dialog_color_button_black);
        buttonColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.BLACK);
            }
        });

        // The width buttons pass the exact values 1, 3, 5 and 8 that setStrokeWidth compares with;
        // any other value would be stored with no button highlighted.
        buttonStrokeWidthUltraThin = (Button) findViewById(R.id.dialog_color_button_stroke_ultra_thin);
        buttonStrokeWidthUltraThin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(1);
            }
        });
        buttonStrokeWidthThin = (Button) findViewById(R.id.dialog_color_button_stroke_thin);
        buttonStrokeWidthThin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(3);
            }
        });
        buttonStrokeWidthMiddle = (Button) findViewById(R.id.dialog_color_button_stroke_middle);
        buttonStrokeWidthMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(5);
            }
        });
        buttonStrokeWidthThick = (Button) findViewById(R.id.dialog_color_button_stroke_thick);
        buttonStrokeWidthThick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStrokeWidth(8);
            }
        });

        Button buttonOk = (Button) findViewById(R.id.dialog_color_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Color Dialog, OK pushed");
                PaintLibrary.getLibrary().getSketchPaint().setColor(currentColor);
                PaintLibrary.getLibrary().getTextElementPaint().setColor(currentColor);
                PaintLibrary.getLibrary().getSketchPaint().setStrokeWidth(currentSrokeWidth);
                color.dismiss();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.dialog_color_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog: the pending fields keep whatever was last
                // clicked, and the paints stay unchanged.
                log.debug(Logging.NEUTRAL, "Color Dialog canceled");
                color.dismiss();
            }
        });

        // Highlights the buttons that match the starting values. This must come after every
        // findViewById call above, since both methods dereference the button fields.
        setColor(currentColor);
        setStrokeWidth(currentSrokeWidth);
    }

    /**
     * Resets every swatch to its plain background, then gives the matching one its selected
     * background. Exactly one swatch is highlighted when the color is one of the eight, and none
     * otherwise. The color is stored either way: for example, a starting sketch color outside the
     * list leaves no swatch selected but is still written back on OK unless another swatch is
     * picked.
     */
    private void setColor(int color) {
        buttonColorRed.setBackgroundResource(R.drawable.color_red);
        buttonColorOrange.setBackgroundResource(R.drawable.color_orange);
        buttonColorYellow.setBackgroundResource(R.drawable.color_yellow);
        buttonColorGreen.setBackgroundResource(R.drawable.color_green);
        buttonColorCyan.setBackgroundResource(R.drawable.color_cyan);
        buttonColorBlue.setBackgroundResource(R.drawable.color_blue);
        buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta);
        buttonColorBlack.setBackgroundResource(R.drawable.color_black);

        // Compared with ==, so only an exact ARGB int match selects a swatch; a color that differs
        // only in alpha matches none.
        if (color == Color.RED) {
            buttonColorRed.setBackgroundResource(R.drawable.color_red_selected);
            log.debug(Logging.NEUTRAL, "Current color set to RED");
        } else if (color == 0xffff8000) {
            buttonColorOrange.setBackgroundResource(R.drawable.color_orange_selected);
            log.debug(Logging.NEUTRAL, "Current color set to ORANGE");
        } else if (color == Color.YELLOW) {
            buttonColorYellow.setBackgroundResource(R.drawable.color_yellow_selected);
            log.debug(Logging.NEUTRAL, "Current color set to YELLOW");
        } else if (color == Color.GREEN) {
            buttonColorGreen.setBackgroundResource(R.drawable.color_green_selected);
            log.debug(Logging.NEUTRAL, "Current color set to GREEN");
        } else if (color == Color.CYAN) {
            buttonColorCyan.setBackgroundResource(R.drawable.color_cyan_selected);
            log.debug(Logging.NEUTRAL, "Current color set to CYAN");
        } else if (color == Color.BLUE) {
            buttonColorBlue.setBackgroundResource(R.drawable.color_blue_selected);
            log.debug(Logging.NEUTRAL, "Current color set to BLUE");
        } else if (color == 0xffFF00FF) {
            buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta_selected);
            log.debug(Logging.NEUTRAL, "Current color set to MAGENTA");
        } else if (color == Color.BLACK) {
            buttonColorBlack.setBackgroundResource(R.drawable.color_black_selected);
            log.debug(Logging.NEUTRAL, "Current color set to BLACK");
        }

        currentColor = color;
    }

    /**
     * Works like setColor for the four width buttons: reset them all, highlight the exact match,
     * store the value. The comparisons are exact float equality, so a width of 2.5 highlights
     * nothing. Unlike setColor, it logs on every call.
     */
    private void setStrokeWidth(float strokeWidth) {
        buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin);
        buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin);
        buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle);
        buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick);

        if (strokeWidth == 1) {
            buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin_selected);
        } else if (strokeWidth == 3) {
            buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin_selected);
        } else if (strokeWidth == 5) {
            buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle_selected);
        } else if (strokeWidth == 8) {
            buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick_selected);
        }

        currentSrokeWidth = strokeWidth;
        log.debug(Logging.NEUTRAL, "Current stroke width set to {}", strokeWidth);
    }

}
