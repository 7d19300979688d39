/*
 * Adds Android timing to the sketch input state: each up event schedules this state to run once
 * the configured waiting time has passed, and the next down event cancels that pending run before
 * the normal handling.
 */
package ch.uzh.ifi.rerg.flexisketch.android.controllers.states;

import android.os.Handler;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;

public final class ASketchState extends SketchState{
    private final Handler handler;

    public ASketchState(Controller controller) {
        super(controller);
        // Bound to the looper of the thread that constructs the state, so the delayed run happens
        // on that thread.
        handler = new Handler();
    }

    @Override
    public IInputState down(float x, float y) {
        handler.removeCallbacks(this);
        return super.down(x, y);
    }

    @Override
    public IInputState up(float x, float y) {
        //run this state once the waiting time has passed, unless a new down event cancels it
        handler.postDelayed(this, Options.get().getWaitingTime());

        return super.up(x, y);
    }

}
