package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action add element, is for all the actions that add an element
 * to the model.
 */
@Root
public final class ActionAddElement implements Action {

    /**
     * The same instance is removed and re-added, so the element keeps its identity across undo and
     * redo.
     */
    @Element
    private final IElement element;

    public ActionAddElement(
            @Element(name = "element") IElement element
    ) {
        this.element = element;
    }

    @Override
    public void undo(Model model) {
        // Undo removes the element that the original action added; redo adds it back.
        model.removeElement(element);
    }

    @Override
    public void redo(Model model) {
        model.addElement(element);
    }
}
