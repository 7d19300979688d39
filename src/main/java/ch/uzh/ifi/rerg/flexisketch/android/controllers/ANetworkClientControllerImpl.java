package ch.uzh.ifi.rerg.flexisketch.android.controllers;

import android.os.Handler;
import android.os.Looper;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.NetworkClientControllerImpl;

/**
 * The Android handling of what the server sends. The events arrive on the network's threads, but
 * the model's observers are views, so every event is applied on the main thread.
 */
public class ANetworkClientControllerImpl extends NetworkClientControllerImpl {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ANetworkClientControllerImpl(AController controller) {
		super(controller);
	}

	@Override
	protected void execute(Runnable runnable) {
		handler.post(runnable);
	}
}
