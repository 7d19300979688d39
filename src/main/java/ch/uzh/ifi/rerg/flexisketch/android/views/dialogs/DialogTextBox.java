/*
 * Collects a line of text and attaches it to the currently selected element through the
 * controller. Enter and OK both call setText and close the dialog when it returns true; Cancel and
 * tapping outside close without calling the controller.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogTextBox extends Dialog {

    private Button buttonOk;
    private Button buttonCancel;
    private EditText editText;
    private Controller controller;

    private static Logger log = LoggerFactory.getLogger(DialogTextBox.class);

    public DialogTextBox(Context context, Controller controller){
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_text_box_title);
        // Held for the listeners, where this refers to the listener object.
        final Dialog text = this;
        setContentView(R.layout.dialog_edit_text);
        // Show the soft keyboard when the dialog opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCanceledOnTouchOutside(true);
        editText = findViewById(R.id.dialog_edit_text_input);
        editText.setHint(R.string.dialog_text_field_edit_hint);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press adds one text box rather than two;
                // other keys return false and reach the EditText as normal input.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (setText()) {
                                log.debug(Logging.NEUTRAL, "Text Box Dialog closed by key press");
                                text.dismiss();
                                return true;
                            }
                    }
                }
                return false;
            }
        });
        // OK button
        buttonOk = findViewById(R.id.dialog_edit_text_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only on true, mirroring the Enter path, although setText never returns
                // false.
                if (setText()) {
                    log.debug(Logging.NEUTRAL, "Text Box Dialog closed, OK pressed");
                    text.dismiss();
                }
            }
        });
        // Cancel button
        buttonCancel = findViewById(R.id.dialog_edit_text_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "Text Box Dialog canceled");
                text.dismiss();
            }
        });
    }

    /**
     * Always returns true, so OK and Enter close the dialog every time; the text is passed as
     * typed, without trimming, and an empty field is passed as an empty string.
     */
    private boolean setText() {
        controller.addTextBoxToSelectedElement(editText.getText().toString());
        return true;
    }
}
