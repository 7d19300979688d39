package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;

import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Replaces an element by another state of it. Both states are snapshots (deep copies), and the
 * live element usually has the new state already when the action is recorded, so redo replaces
 * whatever element has the old state's ID by a copy of the new state, and undo does the reverse.
 * The two states may have different IDs, as when a drawn symbol is replaced by a library symbol.
 */
@Root
public final class ActionModifyElement extends ActionImpl {

    @Element(name = "oldElement", required = false)
    private final IElement oldElement;

    @Element(name = "newElement")
    private final IElement newElement;

    public ActionModifyElement(IElement oldElement, IElement newElement) {
        this.oldElement = oldElement;
        this.newElement = newElement;
    }

    /**
     * Used when restoring, so the action keeps its stored ID.
     */
    public ActionModifyElement(
            @Element(name = "actionID") UUID actionID,
            @Element(name = "oldElement", required = false) IElement oldElement,
            @Element(name = "newElement") IElement newElement
    ) {
        this.actionID = actionID;
        this.oldElement = oldElement;
        this.newElement = newElement;
    }

    @Override
    public void undo(Model model) {
        // Without a snapshot of the old state there is nothing to go back to.
        if (oldElement != null) {
            model.removeElementByIDNoUM(newElement.getServerID());
            model.addElementNoUM(ElementUtils.getDeepCopyOfElement(oldElement));
        }
    }

    @Override
    public void redo(Model model) {
        model.removeElementByIDNoUM(oldElement != null ? oldElement.getServerID() : newElement.getServerID());
        model.addElementNoUM(ElementUtils.getDeepCopyOfElement(newElement));
    }

    @Override
    public Object[] getParams() {
        return new Object[] { oldElement, newElement };
    }
}
