package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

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
    private final IScalableElement element;

    @Attribute
    private final float sx;

    @Attribute
    private final float sy;

    public ActionScaleElement(
            @Element(name = "element") IScalableElement element,
            @Attribute(name = "sx") float sx,
            @Attribute(name = "sy") float sy
    ) {
        this.element = element;
        this.sx = sx;
        this.sy = sy;
    }

    @Override
    public void undo(Model model) {
        // The inverse factors undo the scaling only if sx and sy are nonzero; float division by
        // zero gives infinity, not an exception.
        model.scaleElement(1 / sx, 1 / sy, element);
    }

    @Override
    public void redo(Model model) {
        model.scaleElement(sx, sy, element);
    }
}
