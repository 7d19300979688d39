package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An element made of one or more traced strokes. Position and size are always derived from the
 * paths.
 * 
 */
@XStreamAlias("Symbol")
@Root
public class Symbol extends AbsoluteScalableLinkableTypableTextBoxableElement implements IMergableElement {

	@ElementList(name = "path")
	private final List<TracedPath> path;

	/**
	 * Constructor used when loading from XML; each parameter is bound to the attribute or element
	 * with the annotated name.
	 */
	public Symbol(@ElementList(name="path") List<TracedPath> path,
			@Attribute(name="visible") boolean visible,
			@Attribute(name="type") String type,
			@Element(name="boundaries") RectJ boundaries,
			@Element(name="serverID") UUID serverID) {
		this.path = path;
		this.visible = visible;
		this.type = type;
		this.serverID = serverID;
		this.boundaries = boundaries;
	}
	
	public Symbol(final List<TracedPath> paths) {
		this.path = new LinkedList<TracedPath>();
		for (TracedPath p : paths) {
			this.path.add(new TracedPath(p));
		}
		this.boundaries = getBoundaries();
	}
	
	public Symbol(final TracedPath path) {
		this.path = new LinkedList<TracedPath>();
		this.path.add(new TracedPath(path));
		this.boundaries = getBoundaries();
	}
	
	/**
	 * Copies the paths and the type; the copy gets its own fresh server ID.
	 */
	public Symbol(final Symbol symbol) {
		this(symbol.path);
		this.type = symbol.type;
	}

	/**
	 * Keeps the original serverID and visibility, so the copy stands for the same element.
	 */
	public static Symbol deepCopy(Symbol symbol) {
		Symbol result = new Symbol(symbol);
		result.visible = symbol.visible;
		result.serverID = UUID.fromString(symbol.serverID.toString());
		return result;
	}

	/**
	 * Returns the live list, so any change to it changes this symbol.
	 */
	public List<TracedPath> getPath() {
		return path;
	}

	/**
	 * The result holds this symbol's paths followed by those of the second element; neither input
	 * list is changed. Only the combined paths are passed on, and the second element must be a
	 * Symbol or the cast fails.
	 */
	@Override
	public IElement merge(IElement secondElement) {
		
		List<TracedPath> paths = new LinkedList<TracedPath>(getPath());
		paths.addAll(((Symbol)secondElement).getPath());
		Symbol symbol = new Symbol(paths);
		return symbol;
	}

	@Override
	public IElement getForMerge() {
		return this;
	}

	@Override
	public void move(float delta_x, float delta_y) {
		for (TracedPath p : this.path) {
			p.translate(delta_x, delta_y);
		}
		this.boundaries = getBoundaries();
	}

	/**
	 * Scales about the canvas origin; the two axes may differ.
	 */
	@Override
	public void scale(float sx, float sy) {
		for (TracedPath p : this.path) {
			p.scale(sx, sy);
		}
		this.boundaries = getBoundaries();
	}
	
	/**
	 * Bounds are recomputed on every call as the smallest rectangle around all path bounds and
	 * stored in the boundaries field. With a null or empty path list the result is (0, 0, 0, 0).
	 */
	@Override
	public RectJ getBoundaries() {
		RectJ rf = null;
		if (this.path != null) {
			for (TracedPath p : this.path) {
				RectJ b = p.getBoundaries();
				if (rf == null) {
					rf = new RectJ(b);
				} else {
					// Point unions keep strokes of zero width or height, which RectJ.union(RectJ)
					// would skip as empty.
					rf.union(b.left, b.top);
					rf.union(b.right, b.bottom);
				}
			}
		}

		RectJ returnRect = rf == null ? new RectJ() : rf;
		this.boundaries = new RectJ(returnRect);
		return returnRect;

	}

}
