package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Action which sets a type to an element
 */
@Root
public final class ActionSetType implements Action {

    /**
     * Redo sets the stored type, and undo sets the empty string; no earlier type is stored.
     */
    @Element
    private final ITypableElement editorElement;

    @Attribute
    private final String type;

    public ActionSetType(
            @Attribute(name = "type") String type,
            @Element(name = "editorElement") ITypableElement editorElement
    ) {


        this.editorElement = editorElement;
        this.type = type;
    }

    @Override
    public void undo(Model model) {
        model.setType("", editorElement);
    }

    @Override
    public void redo(Model model) {
        model.setType(type, editorElement);
    }
}
