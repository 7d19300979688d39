/*
 * A path step whose scale and translate return the transformed step.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.paths;

public interface IPathAction {
	public IPathAction scale(float sx, float sy);

	public IPathAction translate(float delta_x, float delta_y);
}
