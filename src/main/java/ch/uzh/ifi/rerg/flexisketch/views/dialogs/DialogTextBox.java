/*
 * Collects text for a new text box. The input starts empty with a hint and the keyboard shown.
 * Enter or OK sends its contents to the controller as MESSAGE_ADD_TEXTBOX and closes the dialog,
 * while Cancel closes it without sending. It reuses the layout and view ids of the text editing
 * dialog.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

public class DialogTextBox extends Dialog
{

    private EditText editText;
    private Button buttonOk, buttonCancel;

    private InputController controller;

    public DialogTextBox(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_text_box_title);
        setContentView(R.layout.dialog_edit_text);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText = (EditText) findViewById(R.id.dialog_edit_text_input);
        // Unlike the edit dialog, nothing is prefilled here; the hint shows only while the input
        // is empty.
        editText.setHint(R.string.dialog_text_field_edit_hint);
        // Captured so the anonymous listeners can dismiss the dialog, since this inside them names
        // the listener.
        final DialogTextBox box=this;
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only key-down Enter submits, so one press sends one message. Because setText
                // always returns true, Enter is always consumed here.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (setText())
                    {
                        box.dismiss();
                        result = true;
                    }
                }

                return result;
            }
        });

        // OK and Enter share setText, so both paths send the same message with the same text.
        buttonOk = (Button) findViewById(R.id.dialog_edit_text_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (setText())
                {
                    box.dismiss();
                }
            }
        });

        buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Add Textbox Dialog canceled");
                box.dismiss();
            }
        });
    }

    private boolean setText()
    {
        // This always succeeds, empty text included, so the dialog always closes.
        controller.handleMessage(InputController.MESSAGE_ADD_TEXTBOX, editText.getText().toString());
        return true;
    }
}
