/*
 * Shows a confirmation dialog. OK calls the controller's clearSketch and then dismisses the
 * dialog. Cancel, or a touch outside the dialog, only dismisses it and leaves the controller
 * alone. The controller given to the constructor is used only from the OK listener.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogClear extends Dialog {

    // Logging
    private static Logger log = LoggerFactory.getLogger(DialogClear.class);

    private Controller controller;

    /**
     * Only stores the controller here; the layout and the listeners are set up later in onCreate,
     * when the dialog is first shown.
     */
    public DialogClear(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_clear_title);
        setContentView(R.layout.dialog_clear);
        setCanceledOnTouchOutside(true);
        // Captured so the anonymous listeners can dismiss this dialog, because inside them "this"
        // refers to the listener.
        final Dialog dialog = this;

        Button buttonOk = (Button) findViewById(R.id.dialog_clear_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Clear Sketch Dialog, OK pushed");
                controller.clearSketch();
                dialog.dismiss();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.dialog_clear_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Clear Sketch Dialog canceled");
                dialog.dismiss();
            }
        });
    }
}
