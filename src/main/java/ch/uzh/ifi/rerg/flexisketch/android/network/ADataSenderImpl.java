/*
 * Android variant of the data sender that moves the actual transmission off the calling thread.
 * send proceeds only when the inherited client is set and connected and data is non-null. It then
 * wraps the event and payload in an AsyncTask whose background step calls the inherited
 * handleSending; otherwise it only logs at debug level.
 */
package ch.uzh.ifi.rerg.flexisketch.android.network;

import android.os.AsyncTask;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.DataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADataSenderImpl extends DataSenderImpl {
	private static Logger log = LoggerFactory.getLogger(ADataSenderImpl.class);
	
	@Override
	public void send(EventEnum event, Object... data) {
		if (client != null && client.isConnected() && data != null) {
			if (event != null && data != null) {
				new SendAsyncTask(event, data).execute();
			}
		}
		else {
			log.debug(Logging.APP, "Tried to send network envelope with Tag {} without success (client was null: {} / data passed was null: {})", event,(client == null), data == null);
		}
	}
	
	private class SendAsyncTask extends AsyncTask<Void, Void, Void> {
		private EventEnum event;
		private Object[] data;
		
		public SendAsyncTask(EventEnum event, Object... data) {
			this.event = event;
			this.data = data;
		}
		
		/**
		 * Runs on a background worker thread, so the sending code must not touch views.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			handleSending(event, data);
			return null;
		}
	}
}
