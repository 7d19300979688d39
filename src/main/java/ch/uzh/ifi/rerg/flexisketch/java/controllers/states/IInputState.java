package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

/**
 * Interface that declares all the methods that need to be implemented
 * by a class that represents a state.
 */
public interface IInputState {
	/**
	 * Each input event returns the state for the next event, which may be this same one.
	 */
	public IInputState down(float coord_x, float coord_y);
	
	public IInputState move(float coord_x, float coord_y);
	
	public IInputState up(float coord_x, float coord_y);
}
