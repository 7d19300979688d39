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
 * Confirmation before clearing. OK logs, sends MESSAGE_CLEAR_EDITOR with no payload and closes. Cancel only
 * logs and closes.
 */
public class DialogClear extends Dialog {

	private InputController controller;

	public DialogClear(Context context, InputController controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_clear_title);
		setContentView(R.layout.dialog_clear);

		// define self
		final Dialog clear = this;

		// set listener to ok button
		Button buttonOk = (Button) findViewById(R.id.dialog_clear_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The log entry is written before the controller handles the clear.
				UserLogging.s("Clear Sketch Dialog, 'ok' pushed");
				// Send message to main input controller (Clear)
				controller.handleMessage(InputController.MESSAGE_CLEAR_EDITOR, null);

				// close dialog
				clear.dismiss();
			}
		});

		// set listener to cancel button
		Button buttonCancel = (Button) findViewById(R.id.dialog_clear_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.s("Clear Sketch Dialog canceled");
				// close dialog
				clear.dismiss();
			}
		});
	}
}
