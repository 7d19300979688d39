package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action delete element, is for all the actions that delete an element.
 */
@Root
public final class ActionDeleteElement extends ActionImpl {

    /**
     * Inverse of ActionAddElement: undo re-adds the instance that redo removed last.
     */
    @Element(name = "element")
    private IElement element;

    public ActionDeleteElement(IElement element) {
        this.element = element;
    }

    /**
     * Used when restoring, so the action keeps its stored ID.
     */
    public ActionDeleteElement(
            @Element(name = "actionID") UUID actionID,
            @Element(name = "element") IElement element
    ) {
        this.actionID = actionID;
        this.element = element;
    }

    @Override
    public void undo(Model model) {
        model.addElementNoUM(element);
    }

    @Override
    public void redo(Model model) {
        element = current(model);
        model.removeElementByIDNoUM(element.getServerID());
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
