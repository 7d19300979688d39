package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Action which adds a new type
 */
@Root
public final class ActionAddType extends ActionImpl {
    /**
     * Undo removes the library element from this type and redo adds it again, both through the
     * model. The changes to the sketch elements that got the type go with it.
     */
    @Element(name = "libraryElement")
    private final ITypableElement libraryElement;
    @Attribute(name = "type")
    private final String type;
    @Element(name = "modElements")
    private final ActionCombined modElements;

    public ActionAddType(String type, ITypableElement libraryElement, ActionCombined modElements) {
        this.libraryElement = libraryElement;
        this.type = type;
        this.modElements = modElements;
    }

    /**
     * Used when restoring, so the action keeps its stored ID.
     */
    public ActionAddType(
            @Element(name = "actionID") UUID actionID,
            @Attribute(name = "type") String type,
            @Element(name = "libraryElement") ITypableElement libraryElement,
            @Element(name = "modElements") ActionCombined modElements
    ) {
        this(type, libraryElement, modElements);
        this.actionID = actionID;
    }

    @Override
    public void undo(Model model) {
        model.removeExampleOfTypeFromLibraryByID(libraryElement.getServerID(), type);
        modElements.undo(model);
    }

    @Override
    public void redo(Model model) {
        model.addType(libraryElement, type);
        modElements.redo(model);
    }

    @Override
    public Object[] getParams() {
        return new Object[] { type, libraryElement, modElements };
    }
}
