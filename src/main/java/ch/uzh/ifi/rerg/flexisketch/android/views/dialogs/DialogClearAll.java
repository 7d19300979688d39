/*
 * Asks the user to confirm a full reset. OK calls the controller's clearAll with true and then
 * dismisses the dialog, while Cancel or a touch outside closes it with no controller call. Views
 * and listeners are wired in onCreate, so none of this is active until the dialog is shown.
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

public class DialogClearAll extends Dialog {

    // Logging
    private static Logger log = LoggerFactory.getLogger(DialogClearAll.class);

    private Controller controller;

    public DialogClearAll(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_clear_all_title);
        setContentView(R.layout.dialog_clear_all);
        setCanceledOnTouchOutside(true);
        // The listeners are anonymous classes, so they reach the dialog through this final local
        // rather than through "this".
        final Dialog all = this;

        Button buttonOk = (Button) findViewById(R.id.dialog_clear_all_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Clear All Dialog, OK pushed");
                // The controller call comes before dismiss, so the clear runs while the dialog is
                // still open.
                controller.clearAll(true);
                all.dismiss();
            }
        });
        Button buttonCancel = (Button) findViewById(R.id.dialog_clear_all_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Clear All Dialog canceled");
                all.dismiss();
            }
        });
    }
}
