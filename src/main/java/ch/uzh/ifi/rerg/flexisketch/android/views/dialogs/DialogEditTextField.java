/*
 * Edits the text of the selected text field. The constructor fetches the controller's current
 * text-field text, and onCreate shows it in an input field with the soft keyboard requested.
 * Pressing Enter (key-down) or OK passes the edited text to editSelectedTextField and dismisses
 * the dialog. Cancel, or a touch outside, dismisses it without changing the text field.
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

public class DialogEditTextField extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogEditTextField.class);
	
	private Controller controller;
	/**
	 * Taken from the controller at construction time and placed into the input field during
	 * onCreate.
	 */
	private String text;

	private EditText editText;
	private Button buttonOk;
	private Button buttonCancel;

	public DialogEditTextField(Context context, Controller controller) {
		super(context);
		this.controller = controller;
		this.text = controller.getCurrentTextFieldText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_edit_text_field_title);
		// Uses the same layout as the text-box dialog, so both dialogs look up the same input and
		// button IDs.
		setContentView(R.layout.dialog_edit_text);

		// The keyboard is requested visible so typing can start as soon as the dialog has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setCanceledOnTouchOutside(true);

		editText = (EditText) findViewById(R.id.dialog_edit_text_input);
		editText.setText(text);

		final Dialog dlg = this;
		// Returns true only after a handled Enter key-down. Every other event returns false and
		// reaches the EditText as ordinary input.
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (setText()){
						log.debug(Logging.NEUTRAL, "Edit Text Field Dialog closed by key press");
						dlg.dismiss();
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
				if (setText()){
					log.debug(Logging.NEUTRAL, "Edit Text Field Dialog OK pushed");
					dlg.dismiss();
				}
			}
		});

		buttonCancel = (Button) findViewById(R.id.dialog_edit_text_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				log.debug(Logging.NEUTRAL, "Edit Freefloat Textbox Dialog canceled");
				dlg.dismiss();
			}
		});
	}

	/**
	 * The return value is always true here, so both Enter and OK dismiss the dialog. An empty
	 * input is passed on as an empty string.
	 */
	private boolean setText() {
		controller.editSelectedTextField(editText.getText().toString());
		return true;
	}

}
