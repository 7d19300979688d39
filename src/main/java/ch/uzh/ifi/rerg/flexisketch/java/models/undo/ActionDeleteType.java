package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This action is used to delete a type in a model
 */
@Root
public final class ActionDeleteType implements Action {
    @Attribute
    private final String type;
    /**
     * Both lists are passed to the model unchanged on every undo and redo, so they must keep
     * describing the state at deletion time.
     */
    @ElementList
    private final List<ITypableElement> elements;
    @ElementList
    private List<ITypableElement> sketchedElementsMatch;

    public ActionDeleteType(
            @Attribute(name = "type") String type,
            @ElementList(name = "elements") List<ITypableElement> elements,
            @ElementList(name = "sketchedElementsMatch") List<ITypableElement> elementsEditor
    ) {
        this.type = type;
        this.elements = elements;
        this.sketchedElementsMatch = elementsEditor;
    }

    @Override
    public void undo(Model model) {
        // Undo restores the type together with the elements that depended on it.
        model.insertTypeWithDependencies(type, sketchedElementsMatch, elements);
    }

    @Override
    public void redo(Model model) {
        model.deleteTypeWithDependencies(type, sketchedElementsMatch, elements);
    }
}
