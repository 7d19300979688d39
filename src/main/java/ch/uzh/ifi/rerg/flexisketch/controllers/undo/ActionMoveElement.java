package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This action includes the movement of element models, and can thus
 * be undone by moving the element by the same offset in the opposite
 * direction.
 */
@Root
public final class ActionMoveElement implements Action {

    /**
     * Only the delta is stored, so undo relies on move being additive: moving by -dx, -dy cancels
     * moving by dx, dy.
     */
    @Element
    private final IElement element;

    @Attribute
    private final float dx;

    @Attribute
    private final float dy;

    public ActionMoveElement(
            @Element(name = "element") IElement element,
            @Attribute(name = "dx") float dx,
            @Attribute(name = "dy") float dy
    ) {
        this.element = element;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void undo(Elements model) {
        element.move(-dx, -dy);
        // The move goes straight to the element, so observers of the model are notified here.
        model.notifyObservers(model);
    }

    @Override
    public void redo(Elements model) {
        element.move(dx, dy);
        model.notifyObservers(model);
    }
}
