/*
 * Records a drawn stroke twice: as an Android Path for drawing and bounds, and as a list of
 * PathAction steps that ChainCode reads and Simple serializes. Each mutator changes both, with
 * translate and scale replacing every action by its transformed version. Only the actions and
 * paint are stored as XML; reading replays the actions into a new Path. Getters for the path and
 * paint hand out copies, while getTrace returns the live list.
 */
package ch.uzh.ifi.rerg.flexisketch.utils;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class TracedPath {
	
	/**
	 * Skipped by XStream but written by Simple, and it is the only saved form of the geometry.
	 */
	@XStreamOmitField
	@ElementList
	private final List<PathAction> actions;
	
	private final Path path;
	
	
	@Element
	private final Paint paint;
	
	public TracedPath(Paint paint) {
		actions = new LinkedList<>();
		path = new Path();
		this.paint = new Paint(paint);
	}
	
    /**
     * Used by Simple when reading: replaying each stored action rebuilds the unsaved Path.
     */
    private TracedPath(
    		@ElementList(name = "actions") List<PathAction> actions,
    		@Element(name = "paint") Paint paint) {
        this.path = new Path();
        for (PathAction action : actions)
            action.apply(path);
        this.actions = actions;
        this.paint = paint;
    }
		
	public TracedPath(TracedPath path) {
		this.path = new Path(path.path);
		this.paint = new Paint(path.paint);
		this.actions = new LinkedList<>(path.actions);
	}

	public List<PathAction> getTrace() {
		return actions;
	}

	public void moveTo(float x, float y) {
		path.moveTo(x, y);
		actions.add(new ActionMove(x, y));
	}
	
	public void lineTo(float x, float y) {
		path.lineTo(x, y);
		actions.add(new ActionLine(x, y));
	}
	
	public void quadTo(float x1, float y1, float x2, float y2) {
		path.quadTo(x1, y1, x2, y2);
		actions.add(new ActionQuad(x1, y1, x2, y2));
	}
	
	public void reset() {
		actions.clear();
		path.reset();
	}

	/**
	 * Path and actions are transformed together, so the drawn shape and the recorded trace stay
	 * aligned.
	 */
	public void translate(float delta_x, float delta_y) {
		Matrix m = new Matrix();
		m.preTranslate(delta_x, delta_y);
		path.transform(m);
		List<PathAction> oldActions = new LinkedList<>(actions);
		actions.clear();
		for (PathAction action : oldActions)
			actions.add(action.translate(delta_x, delta_y));
	}
	
	public void scale(float sx, float sy) {
		Matrix m = new Matrix();
		m.preScale(sx, sy);
		path.transform(m);
		List<PathAction> oldActions = new LinkedList<>(actions);
		actions.clear();
		for (PathAction action : oldActions)
			actions.add(action.scale(sx, sy));
	}
	
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
	
	public void computeBounds(RectF bounds, boolean exact) {
		path.computeBounds(bounds, exact);
	}
	
	public boolean isEmpty() {
		return path.isEmpty();
	}
	
	public Path getPath() {
		return new Path(path);
	}
	
	public Paint getPaint() {
		return new Paint(paint);
	}

}
