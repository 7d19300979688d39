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
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Dialog for editing the selected text box. It is prefilled with the box's current text and
 * asks for the soft keyboard on opening.
 */
public class DialogEditTextBox extends Dialog {

	private InputController controller;
	private String text;

	private EditText editText;
	private Button buttonOk;
	private Button buttonCancel;

	public DialogEditTextBox(Context context, InputController controller) {
		super(context);
		this.controller = controller;
		// The selected element must be a TextBox at this point, or the cast throws.
		this.text = ((TextBox) Elements.getModel().getSelectedElement()).getText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_edit_text_box_title);
		setContentView(R.layout.dialog_edit_text);

		// Shows the soft keyboard when the window gets focus, so typing can begin at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setCanceledOnTouchOutside(true);

		editText = (EditText) findViewById(R.id.dialog_edit_text_input);
		editText.setText(text);

		final Dialog dlg = this;
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Only an Enter key-down is handled here. Every other key event returns false
					// and reaches the EditText as usual.
					if (setText()) {
						UserLogging.s("Edit Textbox Dialog closed by keyboard (enter key)");
						dlg.dismiss();
						// Consuming the Enter press keeps it from reaching the EditText.
						return true;
					}
				}
				return false;
			}
		});

		buttonOk = (Button) findViewById(R.id.dialog_edit_text_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (setText()) {
					UserLogging.s("Edit Textbox Dialog OK pressed");
					dlg.dismiss();
				}
			}
		});

		buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserLogging.s("Edit Textbox Dialog canceled");
				dlg.dismiss();
			}
		});
	}

	/**
	 * Passes the current text, an empty string included, to the controller. It returns true in
	 * every case, so OK and Enter always close the dialog.
	 */
	private boolean setText() {
		// edit text box
		controller.handleMessage(InputController.MESSAGE_EDIT_TEXTBOX, editText.getText().toString());
		return true;
	}
}
