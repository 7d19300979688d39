/*
 * Makes adding one typed element to the TypeLibrary undoable. Redo shows the element and adds it
 * under its type string, and undo hides it and removes the most recent entry for that type. Each
 * side throws IllegalStateException when the library is not in the state the previous step left.
 * Under Configurations.LOCKED, undo also finds a sketch link attached to the element losing its
 * type and re-checks that link type's cardinalities afterwards.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action that adds a single type to the library.
 */
@Root
public final class ActionAddType implements Action {

	@Element
	private final IElement.TypeableElement libraryElement;

	@Attribute
	private final String type;

	public ActionAddType(@Attribute(name = "type") String type,
						 @Element(name = "libraryElement") IElement.TypeableElement libraryElement) {
		this.libraryElement = libraryElement;
		this.type = type;
	}

	@Override
	public void undo(Elements model) {
		final TypeLibrary library = TypeLibrary.getLibrary();
		// Undo needs at least one library entry for this type and element; null or empty means
		// redo has not run.
		if (library.getElements(type, libraryElement) == null || library.getElements(type, libraryElement).isEmpty()) {
			throw new IllegalStateException();	// - not fully re-done
		}
		libraryElement.setVisible(false);
		if (Configurations.LOCKED) {
			// The ID of the last library entry for the type is matched against sketch element IDs;
			// because the loop runs downward and overwrites, it ends with the lowest-index match,
			// or null if none.
			int mmid = library.getLastElementType(type, libraryElement).getID();
			IElement currentElement = null;
			for(int k= Elements.getModel().getElements().size()-1 ;k>=0;k--) {
				if (Elements.getModel().getElements().get(k).getID()==mmid) {
					currentElement = Elements.getModel().getElements().get(k);
				}
			}
			String linktype = null;
			// Same downward overwrite: linktype ends as the type of the lowest-index link with
			// currentElement at either end.
			for (int j= Elements.getModel().getElements().size()-1 ; j >= 0; j--) {
				if (Elements.getModel().getElements().get(j).getClass().getName().contains("Link")) {
					if (((Link) Elements.getModel().getElements().get(j)).getFirstSymbol().equals(currentElement) || ((Link) Elements.getModel().getElements().get(j)).getSecondSymbol().equals(currentElement)) {
						linktype = ((Link) (Elements.getModel().getElements().get(j))).getType();
					}
				}
			}
			// The link type was captured before this removal, and its cardinalities are checked
			// only after it.
			library.removeLastType(type, libraryElement);
			if (linktype != null) {
				Metamodel.checkLinkTypeCardinalities(linktype);
			}
		} else {
			library.removeLastType(type, libraryElement);
		}
	}

	@Override
	public void redo(Elements model) {
		final TypeLibrary library = TypeLibrary.getLibrary();
		// Redo refuses if this exact element is already listed under the type.
		if (library.getElements(type, libraryElement) != null && library.getElements(type, libraryElement).contains(libraryElement)) {
			throw new IllegalStateException();	// - not fully undone
		}
		libraryElement.setVisible(true);
		library.addType(type, libraryElement);
	}
}
