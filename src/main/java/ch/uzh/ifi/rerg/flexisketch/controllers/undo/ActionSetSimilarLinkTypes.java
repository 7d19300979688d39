/*
 * Sets a type on an editor link and on every link in the model whose appearance equals that link's
 * appearance. Undo applies the old type and redo the new one, in the same way, and both then
 * notify the model's observers.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ActionSetSimilarLinkTypes implements Action {

    @Element
    private final Link editorLink;

    @Attribute
    private final String oldType;

    @Attribute
    private final String newType;

    /**
     * The old type is read from the link here, so this action must be built before the link's type
     * is changed.
     */
    public ActionSetSimilarLinkTypes(
            @Attribute(name = "newType") String type,
            @Element(name = "editorLink") Link editorLink
    ) {
        this.editorLink = editorLink;
        this.oldType = editorLink.getType();
        this.newType = type;
    }

    /**
     * Used when restoring, so the stored old type is kept instead of being read again from the
     * link's current state.
     */
    private ActionSetSimilarLinkTypes(
            @Attribute(name = "oldType") String oldType,
            @Attribute(name = "newType") String type,
            @Element(name = "editorLink") Link editorLink
    ) {
        this.editorLink = editorLink;
        this.oldType = oldType;
        this.newType = type;
    }

    @Override
    public void undo(Elements model) {
        setSimilarLinkTypes(oldType, model);
    }

    @Override
    public void redo(Elements model) {
        setSimilarLinkTypes(newType, model);
    }

    /**
     * A link type stands for a link appearance, so the type goes to the editor link and to every
     * link of the model drawn with an equal appearance.
     */
    private void setSimilarLinkTypes(String type, Elements model) {
        editorLink.setType(type);
        for (IElement element : model.getElements()) {
            // The match is by equal appearance, not by the same object, so links styled alike but
            // drawn separately all receive the type.
            if (element instanceof Link && ((Link) element).getAppearance().equals(editorLink.getAppearance())) {
                element.setType(type);
            }
        }
        model.notifyObservers(model);
    }
}
