/*
 * Makes removing a whole type from the TypeLibrary undoable. It stores the library elements that
 * carried the type and the sketch elements that matched it. Redo hides the library elements,
 * removes the type and sets the sketch elements' type to an empty string, while undo re-adds each
 * library element under the type and restores it on the sketch elements. Both end by notifying the
 * model's observers so they see the change.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An action to delete a type in the type library.
 */
@Root
public final class ActionDeleteType implements Action {

    @Attribute
    private final String type;
    /**
     * Must hold at least one element: the first one decides whether the type is looked up as a
     * link or a symbol type, and redo passes it to removeType.
     */
    @ElementList
    private final List<IElement.TypeableElement> elements;
    /**
     * Sketch elements whose type is cleared on redo and set back on undo.
     */
    @ElementList
    private List<IElement> sketchedElementsMatch;

    public ActionDeleteType(@Attribute(name = "type") String type,
                            @ElementList(name = "elements") List<IElement.TypeableElement> elements,
                            @ElementList(name = "sketchedElementsMatch") List<IElement> elementsEditor) {
        this.type = type;
        this.elements = elements;
        this.sketchedElementsMatch = elementsEditor;
    }

    @Override
    public void undo(Elements model) {
        final TypeLibrary library = TypeLibrary.getLibrary();
        // Undo requires the type to be absent from the library, checked in the link or symbol list
        // according to the first element's class name.
        if (elements.get(0).getClass().getName().contains("Link")) {
            if (library.getLinks(type) != null && !library.getLinks(type).isEmpty()) {
                throw new IllegalStateException();    // - not fully re-done
            }
        } else {
            if (library.getSymbols(type) != null && !library.getSymbols(type).isEmpty()) {
                throw new IllegalStateException();    // - not fully re-done
            }
        }
        // Each stored element is made visible and re-registered, in stored order.
        for (IElement.TypeableElement symbol : elements) {
            symbol.setVisible(true);
            library.addType(type, symbol);
        }
        for (int i = 0; i < sketchedElementsMatch.size(); i++) {
            sketchedElementsMatch.get(i).setType(type);
        }
        model.notifyObservers(model);
    }

    @Override
    public void redo(Elements model) {
        final TypeLibrary library = TypeLibrary.getLibrary();
        // Redo requires the type to still be present in the matching list.
        if (elements.get(0).getClass().getName().contains("Link")) {
            if (library.getLinks(type) == null || library.getLinks(type).isEmpty()) {
                throw new IllegalStateException();    // - not fully undone
            }
        } else {
            if (library.getSymbols(type) == null || library.getSymbols(type).isEmpty()) {
                throw new IllegalStateException();    // - not fully undone
            }
        }

        for (IElement.TypeableElement symbol : elements) {
            symbol.setVisible(false);
        }

        // removeType is called once, with only the first stored element.
        library.removeType(type, elements.get(0));
        for (int i = 0; i < sketchedElementsMatch.size(); i++) {
            sketchedElementsMatch.get(i).setType("");
        }
        model.notifyObservers(model);
    }
}
