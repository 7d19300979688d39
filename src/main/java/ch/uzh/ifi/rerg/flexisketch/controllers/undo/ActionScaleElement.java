package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This action includes the scaling of element models, and can thus
 * be undone by scaling the element with the inverse factors.
 */
@Root
public final class ActionScaleElement implements Action {

    @Element
    private final IElement element;

    @Attribute
    private final float sx;

    @Attribute
    private final float sy;

    public ActionScaleElement(
            @Element(name = "element") IElement element,
            @Attribute(name = "sx") float sx,
            @Attribute(name = "sy") float sy
    ) {
        this.element = element;
        this.sx = sx;
        this.sy = sy;
    }

    @Override
    public void undo(Elements model) {
        // The inverse factors undo the scaling only if sx and sy are nonzero; float division by
        // zero gives infinity, not an exception.
        scaleElement(1 / sx, 1 / sy, model);
    }

    @Override
    public void redo(Elements model) {
        scaleElement(sx, sy, model);
    }

    /**
     * Scales about the element's top-left corner, which stays in place, as the scaling gesture
     * did.
     */
    private void scaleElement(float sx, float sy, Elements model) {
        float left = element.getBoundaries().left;
        float top = element.getBoundaries().top;
        element.move(-left, -top);
        element.scale(sx, sy);
        element.move(left, top);
        model.notifyObservers(model);
    }
}
