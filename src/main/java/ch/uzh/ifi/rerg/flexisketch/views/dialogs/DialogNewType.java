/*
 * Lets the user give the selected element a type, either by typing a name or by picking one of the
 * library's available types for that element from a spinner. When Configurations.LOCKED is set,
 * the free-text input and the label are hidden and only the spinner is left. createNewType prefers
 * typed text and falls back to the spinner selection. If neither exists, it shows a toast and
 * fails, and Enter and OK close the dialog only on success.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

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
import android.widget.Toast;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.controllers.InputController;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Assigns a type to the selected element. It is either a newly typed name or one picked from the
 * types the library offers for that element, and both go out with MESSAGE_ADD_TYPE.
 */
public class DialogNewType extends Dialog
{

    private EditText editText;
    private TextView textView;
    /**
     * Stays null when the element has no available types, because it is only looked up inside the
     * branch below. createNewType checks for that case.
     */
    private Spinner spinnerTypes;
    private Button buttonOk, buttonCancel;

    private InputController controller;

    public DialogNewType(Context context, InputController controller)
    {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dialog_new_type_title);
        setContentView(R.layout.dialog_new_type);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText = (EditText) findViewById(R.id.dialog_new_type_edit);
        final DialogNewType type=this;
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (createNewType())
                    {
                        type.dismiss();
                        result = true;
                    }
                }

                return result;
            }
        });

        // When locked, the input is gone and its text stays empty, so createNewType can only take
        // its empty-text branch.
        if (!Configurations.LOCKED) {
            editText.setVisibility(View.VISIBLE);
        }
        else {
            editText.setVisibility(View.GONE);
        }

        // The spinner and its label are set up only when the library offers at least one type for
        // the current selection.
        if (!TypeLibrary.getLibrary().getAvailableTypes(Elements.getModel().getSelectedElement()).isEmpty()) {
            textView = (TextView) findViewById(R.id.dialog_new_type_text);
            textView.setVisibility(View.VISIBLE);

            if (!Configurations.LOCKED) {
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }

            // Copies the available types into an array of exactly their count for the adapter. The
            // spinner starts with the first entry selected.
            String[] types = TypeLibrary.getLibrary().getAvailableTypes(Elements.getModel().getSelectedElement()).toArray(new String[TypeLibrary.getLibrary().getAvailableTypes(Elements.getModel().getSelectedElement()).size()]);

            spinnerTypes = (Spinner) findViewById(R.id.dialog_new_type_spinner_types);
            spinnerTypes.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, types));
            spinnerTypes.setVisibility(View.VISIBLE);
        }

        buttonOk = (Button) findViewById(R.id.dialog_new_type_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (createNewType())
                {
                    type.dismiss();
                }
            }
        });

        buttonCancel = (Button) findViewById(R.id.dialog_new_type_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserLogging.m("Add Type Dialog canceled");
                type.dismiss();
            }
        });
    }

    private boolean createNewType()
    {
        // Typed text takes precedence over the spinner, which only counts when the input is empty.
        if (editText.getText().toString().isEmpty())
        {
            // With empty text and no visible spinner there is nothing to assign, so the toast is
            // shown and false keeps the dialog open. Example: an unlocked dialog with no library
            // types and an empty input ends here.
            if (spinnerTypes == null || spinnerTypes.getVisibility() != View.VISIBLE) {
                Toast.makeText(getContext(), R.string.dialog_new_type_empty_string, Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                // getSelectedItem yields one of the strings from the types array built in
                // onCreate, which is why the cast holds.
                controller.handleMessage(InputController.MESSAGE_ADD_TYPE, (String) spinnerTypes.getSelectedItem());
                return true;
            }
        }
        else {
            controller.handleMessage(InputController.MESSAGE_ADD_TYPE, editText.getText().toString());
            return true;
        }
    }
}
