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
 * Confirmation before clearing everything. OK logs, sends MESSAGE_CLEAR_ALL with no payload and closes.
 * Cancel only logs and closes.
 */
public class DialogClearAll extends Dialog {

	private InputController controller;

	public DialogClearAll(Context context, InputController controller) {
		super(context);
		this.controller = controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_clear_all_title);
		setContentView(R.layout.dialog_clear_all);

		// define self
		final Dialog clear = this;

		// set listener to ok button
		Button buttonOk = (Button) findViewById(R.id.dialog_clear_all_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The log entry is written before the controller handles the clear.
				UserLogging.s("Clear All Dialog, 'ok' pushed");
				// Send message to main input controller (Clear all)
				controller.handleMessage(InputController.MESSAGE_CLEAR_ALL, null);

				// close dialog
				clear.dismiss();
			}
		});

		// set listener to cancel button
		Button buttonCancel = (Button) findViewById(R.id.dialog_clear_all_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLogging.s("Clear All Dialog canceled");
				// close dialog
				clear.dismiss();
			}
		});
	}
}
