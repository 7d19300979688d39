/*
 * Progress bar that appears with the current zoom level whenever the controller reports a change
 * and hides itself once zooming has stopped. Each change posts a delayed FadeOutEffect, which
 * keeps re-posting itself while the input state is ZoomingState and hides the bar otherwise.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.menus;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import ch.uzh.ifi.rerg.flexisketch.android.views.Editor;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ZoomingState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Configurations;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

/**
 * This view shows the zoom level with a progress bar.
 *
 *
 */
public class MenuZoomProgressBar extends ProgressBar implements IOnChangeListener<Controller> {

	/**
	 * Read by FadeOutEffect; while it is null the bar is never hidden again.
	 */
	private Controller controller;
	
	public void setController(Controller controller) {
		this.controller = controller;
	}
	/**
	 * Normal constructor.
	 * @param context
	 * @param attrs
	 */
	public MenuZoomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lets the inner runnable reach the bar itself.
	 */
	private final MenuZoomProgressBar pb = this;
	
	@Override
	public void onChange(Controller source) {
		setVisibility(View.VISIBLE);
		/*Maps the scale factor from the Editor's zoom range to a percentage*/
		int percentage = (int) ((source.getScaleFactor() - Editor.MIN_ZOOM)/(Editor.MAX_ZOOM - Editor.MIN_ZOOM)*100);
		setProgress(percentage);
		// new Handler() binds to the calling thread's Looper, so onChange has to run on a thread
		// that has one, such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new FadeOutEffect(), Configurations.EXPIRATION_TIME_PROGRESS_BAR);
	}
	
	private class FadeOutEffect implements Runnable {
		@Override
		public void run() {
			if(controller != null) {
				if(controller.getInputState() instanceof ZoomingState) {
					Handler handler = new Handler();
					handler.postDelayed(new FadeOutEffect(), Configurations.EXPIRATION_TIME_PROGRESS_BAR);
				} else
					pb.setVisibility(View.INVISIBLE);
			}
		}		
	}
}
