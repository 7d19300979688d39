/*
 * Turns a list of path actions into an android.graphics.Path and computes a bounding rectangle
 * from the same list. Both methods walk the list in order and branch on the concrete type of each
 * action; move, line and quad are handled, and any other type is skipped.
 */
package ch.uzh.ifi.rerg.flexisketch.android.models.util;

import android.graphics.Path;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.IPathAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionLine;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionMove;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.PathActionQuad;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConverterPath {
	private static Logger log = LoggerFactory.getLogger(ConverterPath.class);

	public static Path getAndroidPath(List<IPathAction> paths) {
		log.trace(Logging.APP, "Converting from IPathAction list to android.graphics.Path");
		return ConverterPath.convertPathActions(paths);
	}

	private static Path convertPathActions(List<IPathAction> paths) {
		Path result = new Path();
		// Actions are replayed in list order, so a line or quad that comes before any move starts
		// at (0,0), as Android Path does for a contour without moveTo.
		for (IPathAction path : paths) {
			if (path instanceof PathActionLine) {
				PathActionLine tempLine = (PathActionLine) path;
				result.lineTo(tempLine.getX(), tempLine.getY());
			}
			else if (path instanceof PathActionMove) {
				PathActionMove tempMove = (PathActionMove) path;
				result.moveTo(tempMove.getX(), tempMove.getY());
			}
			else if (path instanceof PathActionQuad) {
				PathActionQuad tempQuad = (PathActionQuad) path;
				result.quadTo(tempQuad.getX1(), tempQuad.getY1(), tempQuad.getX2(), tempQuad.getY2());
			}
		}
		log.trace(Logging.APP, "Returning converted Path");
		return result;
	}
	
	public static RectJ getPathBounds(List<IPathAction> actions) {
		log.trace(Logging.APP, "Calculating bounds of Path");
		
		RectJ bounds = new RectJ();
		for(IPathAction action : actions) {
			if(action instanceof PathActionMove) {
				// The first move while the rect is still at zero sets all four edges to that
				// point, so move(3,4) gives left = right = 3 and top = bottom = 4 instead of a
				// rect stretching from the origin; later points go through union.
				if(bounds.isAtZero()) {
					bounds.left = ((PathActionMove)action).getX();
					bounds.right = ((PathActionMove)action).getX();
					bounds.top = ((PathActionMove)action).getY();
					bounds.bottom = ((PathActionMove)action).getY();
				} else {
					bounds.union(((PathActionMove)action).getX(), ((PathActionMove)action).getY());
				}
			}
			if(action instanceof PathActionLine) {
				bounds.union(((PathActionLine)action).getX(), ((PathActionLine)action).getY());
			}
			// Both the control point and the end point are added, which covers the curve but can
			// make the rect larger than it.
			if(action instanceof PathActionQuad) {
				bounds.union(((PathActionQuad)action).getX1(), ((PathActionQuad)action).getY1());
				bounds.union(((PathActionQuad)action).getX2(), ((PathActionQuad)action).getY2());
			}
		}
		return bounds;
	}

}
