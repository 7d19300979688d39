package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action add element, is for all the actions that add an element
 * to the model.
 */
@Root
public final class ActionAddElement extends ActionImpl {

    /**
     * The same instance is removed and re-added, so the element keeps its identity across undo and
     * redo.
     */
    @Element(name = "element")
    private final IElement element;

    public ActionAddElement(IElement element) {
        this.element = element;
    }

    /**
     * Used when restoring, so the action keeps its stored ID.
     */
    public ActionAddElement(
            @Element(name = "actionID") UUID actionID,
            @Element(name = "element") IElement element
    ) {
        this.actionID = actionID;
        this.element = element;
    }

    @Override
    public void undo(Model model) {
        // Undo removes the element that the original action added; redo adds it back.
        model.removeElementByIDNoUM(element.getServerID());
    }

    @Override
    public void redo(Model model) {
        model.addElementNoUM(element);
    }

    @Override
    public Object[] getParams() {
        return new Object[] { element };
    }
}
