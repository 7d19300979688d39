/*
 * Collects text for a new text field and passes it to the controller as MESSAGE_ADD_TEXTFIELD.
 * Enter and OK send the text and close the dialog, while Cancel closes it without sending.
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

/**
 * Same layout and flow as DialogTextBox, but it sends MESSAGE_ADD_TEXTFIELD. The field starts empty with
 * a hint, unlike DialogEditTextField, which prefills the current text.
 */
public class DialogTextField extends Dialog
{

    private EditText editText;
    private Button buttonOk, buttonCancel;

    private InputController controller;

    public DialogTextField(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_text_field_title);
        setContentView(R.layout.dialog_edit_text);

        // The keyboard opens as soon as the dialog gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText = (EditText) findViewById(R.id.dialog_edit_text_input);
        editText.setHint(R.string.dialog_text_field_edit_hint);
        // Inside the anonymous listeners below, this names the listener, so the dialog is captured
        // here for dismiss.
        final DialogTextField field=this;
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only key-down counts, so the key-up of the same Enter press does not send a
                // second message.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (setText())
                    {
                        field.dismiss();
                        result = true;
                    }
                }

                // True marks the press as handled, so the input's own Enter handling does not run;
                // false passes every other key through.
                return result;
            }
        });

        buttonOk = (Button) findViewById(R.id.dialog_edit_text_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (setText())
                {
                    field.dismiss();
                }
            }
        });

        // Cancel sends nothing to the controller.
        buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Add Freefloat Textbox Dialog canceled");
                field.dismiss();
            }
        });
    }

    /**
     * Returns true unconditionally, so empty input is sent as well and every Enter or OK closes
     * the dialog.
     */
    private boolean setText()
    {
        controller.handleMessage(InputController.MESSAGE_ADD_TEXTFIELD, editText.getText().toString());
        return true;
    }
}
