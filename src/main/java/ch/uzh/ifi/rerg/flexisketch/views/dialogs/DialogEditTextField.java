/*
 * Edits the text of the currently selected text field in a dialog. The constructor captures that
 * element's text, and onCreate prefills the input with it and wires up Enter, OK and Cancel. Enter
 * and OK pass the typed string to the controller as MESSAGE_EDIT_TEXTFIELD and close the dialog,
 * while Cancel closes it without sending anything.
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
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

public class DialogEditTextField extends Dialog
{

    private EditText editText;
    private Button buttonOk, buttonCancel;

    private InputController controller;

    /**
     * Snapshot of the selected element's text. It is taken at construction, so it reflects the
     * selection at that moment, and it is used only to prefill the input in onCreate.
     */
    private String text;

    public DialogEditTextField(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
        // The selected element must be a TextField when the dialog is built. Any other element
        // type fails this cast, and a null selection fails on getText.
        this.text = ((TextField)Elements.getModel().getSelectedElement()).getText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_edit_text_field_title);
        setContentView(R.layout.dialog_edit_text);

        // Shows the soft keyboard as soon as the dialog gains focus, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText = (EditText) findViewById(R.id.dialog_edit_text_input);
        editText.setText(text);
        // Inside the anonymous listeners below, this names the listener and not the dialog, so the
        // dialog is captured here for dismiss.
        final DialogEditTextField field=this;
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only the key-down half of Enter counts, so the key-up of the same press does not
                // submit a second time. Returning false in every other case leaves the key to the
                // input's own handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (setText())
                    {
                        field.dismiss();
                        result = true;
                    }
                }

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

        buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.s("Edit Freefloat Textbox Dialog canceled");
                field.dismiss();
            }
        });
    }

    private boolean setText()
    {
        // This always reports success, so the dialog closes even on empty text.
        controller.handleMessage(InputController.MESSAGE_EDIT_TEXTFIELD, editText.getText().toString());
        return true;
    }
}
