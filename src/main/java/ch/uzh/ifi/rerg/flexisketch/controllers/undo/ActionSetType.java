/*
 * Sets a type on one typeable element: redo applies the stored type, undo sets it to an empty
 * string, and both notify the model's observers.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Action which sets a type to an element
 */
@Root
public final class ActionSetType implements Action {

    @Element
    private final IElement.TypeableElement editorElement;

    @Attribute
    private final String type;

    public ActionSetType(
            @Attribute(name = "type") String type,
            @Element(name = "editorElement") IElement.TypeableElement editorElement
    ) {


        this.editorElement = editorElement;
        this.type = type;
    }

    @Override
    public void undo(Elements model) {
        // Only the new type is stored, so undo sets the empty string rather than any earlier type.
        editorElement.setType("");
        model.notifyObservers(model);
    }

    @Override
    public void redo(Elements model) {
        editorElement.setType(type);
        model.notifyObservers(model);
    }
}
