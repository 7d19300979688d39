package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

/**
 * Interface that declares all the methods that need to be implemented
 * by a class that represents a state.
 */
public interface InputState {
	/**
	 * Each input event returns the state for the next event, which may be this same one.
	 */
	public InputState down(float coord_x, float coord_y);
	
	public InputState move(float coord_x, float coord_y);
	
	public InputState up(float coord_x, float coord_y);
	
	public void draw(Object canvasWrapper);
}
