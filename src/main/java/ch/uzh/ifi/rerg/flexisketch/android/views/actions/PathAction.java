/*
 * One step of an android Path: it applies itself to a Path and returns shifted or scaled forms of
 * itself.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.actions;

import android.graphics.Path;

public interface PathAction {
	
	public void apply(Path path);
	
	public PathAction translate(float dx, float dy);
	
	public PathAction scale(float sx, float sy);
	
	
}
