/*
 * Shows two buttons. Each sends a different message to the controller, with null as the payload,
 * and then dismisses the dialog.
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
 * Offers two ways to unlock a sketch: drop the changes (MESSAGE_DROP_CHANGES) or update the metamodel
 * (37). Each one logs, notifies the controller with no payload, then closes.
 */
public class DialogUnlock extends Dialog
{

    private InputController controller;

    public DialogUnlock(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_unlock_title);
        setContentView(R.layout.dialog_unlock);

        // Captured for dismiss, since this inside the listeners names the listener and not the
        // dialog.
        final DialogUnlock unlock=this;

        Button button = (Button) findViewById(R.id.dialog_unlock_button_drop);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Unlock Sketch Dialog, 'drop changes' pushed");
                // Dismissal comes after the controller call, so the dialog is still showing while
                // the drop is handled.
                controller.handleMessage(InputController.MESSAGE_DROP_CHANGES, null);
                unlock.dismiss();
            }
        });

        // The button variable is reused, and the drop listener stays attached to the first button.
        button = (Button) findViewById(R.id.dialog_unlock_button_update);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Unlock Sketch Dialog, 'update metamodel' pushed");
                // Same pattern as the drop button but with MESSAGE_UPDATE_METAMODEL. The two
                // handlers differ only in the message they send.
                controller.handleMessage(InputController.MESSAGE_UPDATE_METAMODEL, null);
                unlock.dismiss();
            }
        });
    }
}
