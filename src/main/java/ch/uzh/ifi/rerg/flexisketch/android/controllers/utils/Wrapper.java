package ch.uzh.ifi.rerg.flexisketch.android.controllers.utils;

/**
 * A mutable boolean that anonymous listeners can change although the local variable holding it
 * is final (e.g. the chosen direction in DialogSynchronizeSketch).
 */
public class Wrapper {

	private boolean bool;

	public boolean getBool() {
		return bool;
	}

	public void setBool(boolean bool) {
		this.bool = bool;
	}
}
