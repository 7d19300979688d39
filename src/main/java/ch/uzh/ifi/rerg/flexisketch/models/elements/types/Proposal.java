package ch.uzh.ifi.rerg.flexisketch.models.elements.types;

/**
 * A type the recognizer proposes for a drawn symbol. The value is the distance to the type's
 * library symbols, so a lower value is a better match.
 */
public class Proposal {

	private final String type;

	private final float value;

	/**
	 * Set when the user picks this proposal; the controller applies the chosen ones.
	 */
	private boolean chosen = false;

	public Proposal(String type, float value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public float getValue() {
		return value;
	}

	public void choose() {
		chosen = true;
	}

	public boolean isChosen() {
		return chosen;
	}
}
