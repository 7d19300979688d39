package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action delete element, is for all the actions that delete an element.
 */
@Root
public final class ActionDeleteElement implements Action {

    /**
     * Inverse of ActionAddElement: undo re-adds this same instance and redo removes it again.
     */
    @Element
    private final IElement element;

    public ActionDeleteElement(
            @Element(name = "element") IElement element
    ) {
        this.element = element;
    }

    @Override
    public void undo(Model model) {
        model.addElement(element);
    }

    @Override
    public void redo(Model model) {
        model.removeElement(element);
    }
}
