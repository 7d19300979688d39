/*
 * Lets the user give the selected element a type, either by typing a new name or, when the
 * controller reports no types available for the current element, by picking one of the
 * controller's types from a spinner. Enter and OK both call createNewType, and the dialog closes
 * only when it returns true; Cancel and tapping outside close without change. The spinner is
 * looked up only in that no-types case, so spinnerTypes stays null otherwise and createNewType
 * checks for that.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogNewType extends Dialog {

    private Button buttonOk;
    private Button buttonCancel;
    private EditText editText;
    private TextView textView;
    private Spinner spinnerTypes;
    private Controller controller;

    private static Logger log = LoggerFactory.getLogger(DialogNewType.class);

    public DialogNewType(Context context, Controller controller){
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_new_type_title);
        setContentView(R.layout.dialog_new_type);
        // Held for the listeners, where this would mean the listener object.
        final Dialog type = this;
        // Show the soft keyboard when the dialog opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCanceledOnTouchOutside(true);
        // New type input box
        editText = findViewById(R.id.dialog_new_type_edit);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-down keeps one Enter press from submitting twice; other keys
                // and a rejected submit fall through to return false so the EditText handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if(createNewType()) {
                                log.debug(Logging.NEUTRAL,"New Type Dialog closed by key press");
                                type.dismiss();
                                return true;
                            }
                    }
                }
                return false;
            }
        });
        editText.setVisibility(View.VISIBLE);
        // The spinner path is built only when this check returns false; otherwise the spinner is
        // never looked up and the field stays null.
        if(!controller.checkTypesAvailableForCurrentElement()){
            textView = findViewById(R.id.dialog_new_type_text);
            textView.setVisibility(View.VISIBLE);
            // The "or" text field
            textView.setVisibility(TextView.VISIBLE);
            String [] types = controller.getTypes();
            spinnerTypes = findViewById(R.id.dialog_new_type_spinner_types);
            // Items are the plain strings from getTypes, so getSelectedItem later returns one of
            // them and can be cast to String.
            spinnerTypes.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, types));
            spinnerTypes.setVisibility(View.VISIBLE);
        }
        // OK button
        buttonOk = findViewById(R.id.dialog_new_type_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(createNewType()) {
                    log.debug(Logging.NEUTRAL, "New Type Dialog closed, OK pressed");
                    type.dismiss();
                }
            }
        });
        // Cancel button
        buttonCancel = findViewById(R.id.dialog_new_type_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug(Logging.NEUTRAL, "New Type Dialog canceled");
                type.dismiss();
            }
        });
    }

    /**
     * Create a new type given the input in the Edittext field
     * or assign an existing type given the selection in the spinner.
     * @return Whether the operation has been successful
     */
    private boolean createNewType(){
        boolean res = false;
        // Trimming means input made only of spaces counts as empty and falls through to the
        // spinner or the error message.
        String newTypeName = editText.getText().toString().trim();
        if(newTypeName.isEmpty()){ // no string in editText field
            // The visibility check ties this path to the case set up in onCreate; with no spinner
            // and no text, an error toast is published and the dialog stays open.
            if(spinnerTypes != null && spinnerTypes.getVisibility() == View.VISIBLE){ // An existing type from the spinner has been chosen
                res = true;
                controller.setTypeForSelectedElement((String) spinnerTypes.getSelectedItem());
            }
            else{
                MessageManager.publishMessage(new UserMessage(UserMessage.MessageContent.ERR_TYPE_NAME_EMPTY, UserMessage.MessageType.ERROR, UserMessage.MessageDisplayType.TOAST_SHORT));
            }
        }
        else{
            // A non-empty name always closes the dialog, while the type is assigned only if
            // verifyTypeValidity accepts the name.
            res = true;
            if(controller.verifyTypeValidity(newTypeName)){
                controller.setTypeForSelectedElement(newTypeName);
            }
        }
        return res;
    }
}
