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

/**
 * Asks for an annotation name and passes the text to the controller on Enter or OK.
 */
public class DialogAnnotationName extends Dialog {

	private EditText editText;
	private InputController controller;

	public DialogAnnotationName(Context context, InputController controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_annotation_name_title);
		setContentView(R.layout.dialog_edit_text);

		// Show keyboard automatically
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Find the edit text
		editText = (EditText) findViewById(R.id.dialog_edit_text_input);

		// define self
		final DialogAnnotationName d = this;

		// When user presses enter
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter key-down is consumed, so one press triggers once. Other keys return
				// false so typing still works.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (setName()) {
						d.dismiss();
					}
					
					return true;
				}
				
				return false;
			}
				
		});

		// Add action when push ok
		((Button) findViewById(R.id.dialog_edit_text_button_ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (setName()) {
							d.dismiss();
						}
					}
				});

		// Add action when push cancel
		((Button) findViewById(R.id.dialog_edit_text_button_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						d.dismiss();
					}
				});
	}

	/**
	 * Always returns true, so the dialog always closes. Empty text is passed on unchanged under
	 * MESSAGE_SET_NAME.
	 */
	private boolean setName() {
		// handle name annotation change message
		controller.handleMessage(InputController.MESSAGE_SET_NAME,
				editText.getText().toString());
		return true;

	}
}
