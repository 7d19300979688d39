/*
 * Shows the credits in a dialog whose title and content are set from resources in onCreate. The OK
 * button logs the close and dismisses the dialog, and a touch outside also cancels it.
 */
package ch.uzh.ifi.rerg.flexisketch.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Shows the credits of the app. OK closes it.
 */
public class DialogCredits extends Dialog {

	public DialogCredits(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_credits_title);
		setContentView(R.layout.old_dialog_credits);
		setCanceledOnTouchOutside(true);

		// define self
		final Dialog credits = this;

		Button buttonOk = (Button) findViewById(R.id.dialog_credits_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the OK path writes this log entry, so closing by an outside touch is not
				// logged.
				UserLogging.s("Credits Dialog closed");
				credits.dismiss();
			}
		});
	}
}
