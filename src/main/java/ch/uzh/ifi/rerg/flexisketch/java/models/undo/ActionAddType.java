package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Action which adds a new type
 */
@Root
public final class ActionAddType implements Action {
    /**
     * Undo removes this type from the library element and redo adds it again, both through the
     * model.
     */
    @Element
    private final ITypableElement libraryElement;
    @Attribute
    private final String type;

    public ActionAddType(
            @Attribute(name = "type") String type,
            @Element(name = "libraryElement") ITypableElement libraryElement
    ) {
        this.libraryElement = libraryElement;
        this.type = type;
    }

    @Override
    public void undo(Model model) {
        model.removeType(libraryElement, type);
    }

    @Override
    public void redo(Model model) {
        model.addType(libraryElement, type);
    }
}
