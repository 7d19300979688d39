package ch.uzh.ifi.rerg.flexisketch.java.models.types;

/**
 * One type proposed by the sketch recognizer for a drawn symbol. The value is the mean distance
 * to the type's best examples, so smaller is better. The user chooses a proposal to apply it.
 */
public class Proposal {

	private final String type;
	private final float value;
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

	public boolean isChosen() {
		return chosen;
	}

	public void choose() {
		this.chosen = true;
	}
}
