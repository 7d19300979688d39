package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This action can edit text and style of a link
 */
@Root
public class ActionEditLink implements Action {

    /**
     * Both styles are stored, so undo and redo each apply a complete style instead of
     * reverting a change step by step. The link's own appearance object is changed in place.
     */
    @Element
    private final LinkAppearance newAppearance;

    @Element
    private final LinkAppearance oldAppearance;

    @Element
    private final LinkAppearance appearance;

    /**
     * Creates an editLink action. This includes the appearance of the link that is changed and
     * the new appearance; the old style is copied here.
     * @param appearance is the appearance of the edited link.
     * @param newAppearance is the new link appearance.
     */
    public ActionEditLink(LinkAppearance appearance, LinkAppearance newAppearance) {
        this(new LinkAppearance(appearance.getStartArrow(), appearance.getEndArrow(), appearance.getLine()), newAppearance, appearance);
    }

    private ActionEditLink(
            @Element(name = "oldAppearance") LinkAppearance oldAppearance,
            @Element(name="newAppearance") LinkAppearance newAppearance,
            @Element(name = "appearance") LinkAppearance appearance
    ) {
        this.newAppearance = newAppearance;
        this.oldAppearance = oldAppearance;
        this.appearance = appearance;
    }

    @Override
    public void undo(Elements model) {
        // Undo reapplies the old style and redo the new one, both on the same appearance.
        appearance.setStyle(oldAppearance);
        model.notifyObservers(model);
    }

    @Override
    public void redo(Elements model) {
        appearance.setStyle(newAppearance);
        model.notifyObservers(model);
    }

}
