package ch.uzh.ifi.rerg.flexisketch.android.views.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * A background task that shows a progress dialog with a message while it runs. Subclasses do
 * their work in doInBackground; when they override onPreExecute or onPostExecute they call
 * the super method, which shows or dismisses the dialog.
 */
public abstract class ProgressDialogAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The activity the dialog is shown in.
	 */
	protected Activity activity;
	private final String message;
	private ProgressDialog dialog;

	public ProgressDialogAsyncTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onPostExecute(Void result) {
		// The activity may be gone by now; its window then has no dialog to dismiss.
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
