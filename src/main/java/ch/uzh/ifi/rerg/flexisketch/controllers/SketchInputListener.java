/*
 * Waits after each pause in input: inputInterrupted schedules a task after the configured waiting
 * time, inputStarted cancels it, and the task creates a new element on the UI thread unless the
 * model is still sketching.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.models.Sketch;

import java.util.Timer;
import java.util.TimerTask;

public class SketchInputListener implements Runnable {

	private Timer timer;
	private Sketch model;
	
	public SketchInputListener(Sketch model) {
		this.model = model;
	}
	
	@Override
	public void run() {
		// run must be called before inputStarted, which uses this timer without a null check.
		this.timer = new Timer();
	}

	public void inputStarted() {
		timer.cancel();
		// A cancelled Timer cannot schedule again, so a new one is needed.
		timer = new Timer();
	}
	
	public void inputInterrupted() {
		if (timer != null) {
			timer.schedule(new EndSketching(), Options.get().getWaitingTime());
		}
	}
	
	private class EndSketching extends TimerTask {

		@Override
		public void run() {
			if (!model.isSketching()) {
				MainActivity.getInstance().runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
						model.createNewElement();
					}
				});
			}
		}
	}

}
