/*
 * Asks for confirmation before the controller is sent MESSAGE_SHOW_MM. The dialog has no input, so
 * each button acts at once and then dismisses it.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Confirmation dialog. OK sends MESSAGE_SHOW_MM with no payload and closes, while Cancel only logs
 * and closes.
 */
public class DialogShowMM extends Dialog
{

    private InputController controller;

    public DialogShowMM(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_show_mm_title);
        setContentView(R.layout.dialog_show_mm);

        // Kept because this, inside the anonymous listeners, names the listener and not the
        // dialog.
        final DialogShowMM mm=this;

        Button button = (Button) findViewById(R.id.dialog_show_mm_button_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.m("Show Metamodel Dialog, 'ok' pushed");
                // The message carries no payload, so null is passed. The dialog is dismissed only
                // after the controller call returns.
                controller.handleMessage(InputController.MESSAGE_SHOW_MM, null);
                mm.dismiss();
            }
        });

        // The same local variable is reused for the second button. The first listener is already
        // attached, so reassigning the variable does not affect it.
        button = (Button) findViewById(R.id.dialog_show_mm_button_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Show Metamodel Dialog canceled");
                mm.dismiss();
            }
        });
    }
}
