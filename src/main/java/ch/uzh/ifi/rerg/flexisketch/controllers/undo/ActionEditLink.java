package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This action can edit text and style of a link
 */
@Root
public class ActionEditLink implements Action {

    /**
     * Both appearances are stored, so undo and redo each apply a complete appearance instead of
     * reverting a change step by step.
     */
    @Element
    private final LinkAppearance newAppearance;

    @Element
    private final LinkAppearance oldAppearance;

    @Element
    private final Link link;

    /**
     * Creates an editLink action. This includes the old and new appearance and the
     * link that is changed.
     * @param oldAppearance is the old link appearance
     * @param newAppearance is the new link appearance.
     * @param link is the link.
     */
    public ActionEditLink(
            @Element(name = "oldAppearance") LinkAppearance oldAppearance,
            @Element(name="newAppearance") LinkAppearance newAppearance,
            @Element(name = "link") Link link
    ) {
        this.newAppearance = newAppearance;
        this.oldAppearance = oldAppearance;
        this.link = link;
    }

    @Override
    public void undo(Model model) {
        // Undo reapplies the old appearance and redo the new one, both on the same link instance.
        model.editLink(oldAppearance, link);
    }

    @Override
    public void redo(Model model) {
        model.editLink(newAppearance, link);
    }

}
