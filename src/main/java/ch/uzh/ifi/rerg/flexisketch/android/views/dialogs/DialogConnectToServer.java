package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.android.controllers.activities.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that asks for the address of the collaboration server and connects the controller to
 * it on the controller's port. After a lost connection it is opened again with the last host
 * filled in (reconnect). The connection attempt blocks, so it runs off the UI thread; its outcome
 * is told to the user through the MessageManager.
 */
public class DialogConnectToServer extends Dialog {

	private static Logger log = LoggerFactory.getLogger(DialogConnectToServer.class);

	private MainActivity activity;
	private Controller controller;
	private String host;
	private boolean reconnect;

	private EditText editHost;

	/**
	 * @param host the host to fill in, or null for an empty field
	 * @param reconnect whether the dialog is shown because the connection was lost
	 */
	public DialogConnectToServer(MainActivity activity, Controller controller, String host, boolean reconnect) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
		this.host = host;
		this.reconnect = reconnect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(reconnect ? R.string.warning_connection_lost : R.string.dialog_connect_to_server_title);
		setContentView(R.layout.dialog_connect_to_server);
		setCanceledOnTouchOutside(true);
		if (reconnect) {
			publish(UserMessage.MessageContent.WARN_CONNECTION_LOST, UserMessage.MessageType.WARNING);
		}

		editHost = (EditText) findViewById(R.id.dialog_connect_to_server_host);
		if (host != null) {
			editHost.setText(host);
		}

		final Dialog dlg = this;
		Button buttonOk = (Button) findViewById(R.id.dialog_connect_to_server_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String entered = editHost.getText().toString().trim();
				if (entered.length() > 0) {
					log.debug(Logging.NEUTRAL, "Connect to Server Dialog, OK pushed");
					dlg.dismiss();
					new ConnectAsyncTask(entered).execute();
				}
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_connect_to_server_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Connect to Server Dialog canceled");
				dlg.dismiss();
			}
		});
	}

	private static void publish(UserMessage.MessageContent content, UserMessage.MessageType type) {
		MessageManager.publishMessage(new UserMessage(content, type, UserMessage.MessageDisplayType.TOAST_LONG));
	}

	/**
	 * Connects in the background and tells the user the outcome on the UI thread.
	 */
	private class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String host;

		ConnectAsyncTask(String host) {
			this.host = host;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return controller.connectToServer(host);
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			if (connected) {
				publish(reconnect ? UserMessage.MessageContent.INFO_CONNECTION_REESTABLISHED
						: UserMessage.MessageContent.INFO_CONNECTION_ESTABLISHED, UserMessage.MessageType.INFO);
			} else {
				publish(UserMessage.MessageContent.WARN_CONNECTION_FAILED, UserMessage.MessageType.WARNING);
			}
			// the connect item becomes the disconnect item and syncing is enabled
			activity.supportInvalidateOptionsMenu();
		}
	}
}
