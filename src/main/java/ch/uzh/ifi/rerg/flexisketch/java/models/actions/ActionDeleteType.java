package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This action is used to delete a type in a model
 */
@Root
public final class ActionDeleteType extends ActionImpl {
    @Attribute(name = "type")
    private final String type;
    /**
     * The library examples of the type and the IDs of the sketch elements that had it, both taken
     * at deletion time; they are passed to the model unchanged on every undo and redo.
     */
    @ElementList(name = "representatives")
    private final List<ITypableElement> representatives;
    @ElementList(name = "sketchElementIds")
    private final List<UUID> sketchElementIds;

    public ActionDeleteType(String type, List<ITypableElement> representatives, List<UUID> sketchElementIds) {
        this.type = type;
        // Copies, because the library's own list of examples is handed in.
        this.representatives = new LinkedList<ITypableElement>(representatives);
        this.sketchElementIds = new LinkedList<UUID>(sketchElementIds);
    }

    /**
     * Used when restoring, so the action keeps its stored ID.
     */
    public ActionDeleteType(
            @Element(name = "actionID") UUID actionID,
            @Attribute(name = "type") String type,
            @ElementList(name = "representatives") List<ITypableElement> representatives,
            @ElementList(name = "sketchElementIds") List<UUID> sketchElementIds
    ) {
        this(type, representatives, sketchElementIds);
        this.actionID = actionID;
    }

    @Override
    public void undo(Model model) {
        // Undo restores the type together with the elements that depended on it.
        model.insertTypeWithDependencies(type, representatives, sketchElementIds);
    }

    @Override
    public void redo(Model model) {
        model.deleteTypeWithDependencies(type, representatives, sketchElementIds);
    }

    @Override
    public Object[] getParams() {
        return new Object[] { type, representatives, sketchElementIds };
    }
}
