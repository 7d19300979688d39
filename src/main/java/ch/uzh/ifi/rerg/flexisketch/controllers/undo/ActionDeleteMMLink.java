package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

import org.simpleframework.xml.Element;

/**
 * An <code>Action</code> used on wiping an existing MMLinkType.
 */
public class ActionDeleteMMLink implements Action {

    @Element
    private final MMLink mmLinkToDelete;

    /**
     * The same MMLink object is removed by redo and re-added by undo. No state check guards the
     * order of calls.
     */
    public ActionDeleteMMLink(@Element(name = "mmLinkToDelete") MMLink mmLinkToDelete) {
        this.mmLinkToDelete = mmLinkToDelete;
    }

    @Override
    public void undo(Elements model) {    // restore the metamodel — add the mmlinktype we previously deleted
        MMElements.getMetaModel().addLinkType(mmLinkToDelete);
    }

    @Override
    public void redo(Elements model) {    // remove this mmlinktype from the metamodel
        MMElements.getMetaModel().removeLink(mmLinkToDelete);
    }
}
