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
     * The element as it was added. Later actions may replace or change the element in the sketch
     * and restore its state when they are undone, so undo keeps the instance it removes, and redo
     * adds that one back.
     */
    @Element(name = "element")
    private IElement element;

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
        element = current(model);
        model.removeElementByIDNoUM(element.getServerID());
    }

    @Override
    public void redo(Model model) {
        model.addElementNoUM(element);
    }

    /**
     * @return the instance with this element's ID in the sketch, or the stored one if there is none
     */
    private IElement current(Model model) {
        IElement live = model.getElementByServerId(element.getServerID());
        return live != null ? live : element;
    }

    @Override
    public Object[] getParams() {
        return new Object[] { element };
    }
}
