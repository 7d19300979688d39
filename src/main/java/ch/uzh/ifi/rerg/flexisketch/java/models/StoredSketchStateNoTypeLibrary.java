package ch.uzh.ifi.rerg.flexisketch.java.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Bundles elements and undo manager, so an editor state is written and read as one document;
 * the type library is stored in a file of its own.
 */
@Root
public class StoredSketchStateNoTypeLibrary {
	@Element
	public final ElementsContainer model;
	@Element
	public final UndoManager undoManager;

	/**
	 * The constructor parameters carry the element names, so Simple can fill the final fields
	 * when reading.
	 */
	public StoredSketchStateNoTypeLibrary(@Element(name = "model") ElementsContainer model,
			@Element(name = "undoManager") UndoManager undoManager) {
		this.model = model;
		this.undoManager = undoManager;
	}
}
