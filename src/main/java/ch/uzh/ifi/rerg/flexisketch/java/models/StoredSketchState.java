package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Bundles elements, undo manager and type library, so a whole sketch is written and read as one
 * document.
 */
@Root
public class StoredSketchState {
	@Element
	public final ElementsContainer model;
	@Element
	public final UndoManager undoManager;
	@Element
	public final TypeLibrary typeLibrary;

	/**
	 * The constructor parameters carry the element names, so Simple can fill the final fields
	 * when reading.
	 */
	public StoredSketchState(@Element(name = "model") ElementsContainer model,
			@Element(name = "undoManager") UndoManager undoManager,
			@Element(name = "typeLibrary") TypeLibrary typeLibrary) {
		this.model = model;
		this.undoManager = undoManager;
		this.typeLibrary = typeLibrary;
	}
}
