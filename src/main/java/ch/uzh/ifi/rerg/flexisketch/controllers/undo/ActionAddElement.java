/*
 * Makes adding one sketch element undoable: redo inserts the element into the Elements model and
 * shows it, and undo removes and hides it. Each direction first checks model membership and throws
 * IllegalStateException if the element is already in the target state, so calls must alternate,
 * starting with redo, as SketchState does right after creating a Symbol or Link. For links, redo
 * also assigns a library type matched by appearance and, under Configurations.LOCKED, colours
 * links by the metamodel's rules.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import android.graphics.Color;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An <code>Action</code> used on adding a new <code>IElement</code>.
 */
@Root
public final class ActionAddElement implements Action {

	@Element
	private final IElement element;

	public ActionAddElement(@Element(name = "element") IElement element) {
		this.element = element;
	}

	@Override
	public void undo(Elements model) {
		// Precondition: the element is in the model, otherwise nothing changes and the exception
		// is thrown.
		if (!model.containsElement(element))	// was not fully redone
			throw new IllegalStateException();
		model.removeElement(element);
		element.setVisible(false);
	}

	@Override
	public void redo(Elements model) {
		if (model.containsElement(element))	// was not fully undone
			throw new IllegalStateException();
		model.addElement(element);
        // Only Link elements get typing and colouring; any other element is just added and shown.
        if (element instanceof Link) {
		    UserLogging.s("Drew a new Link on the sketch canvas");

            String linkType = TypeLibrary.getLibrary().getLinkTypeWithAppearance(((Link) element).getAppearance());
            // A null result leaves the link's current type unchanged.
            if (linkType != null) {
                element.setType(linkType);
            }
            // With the metamodel locked, a rejected link is drawn red, while an accepted one
            // resets matching older links to black.
            if (Configurations.LOCKED) {
                if (!Metamodel.linkAddEnabled(element)) {
                    ((Link) element).getAppearance().setLineColor(Color.RED);
                } else if (Metamodel.linkAddEnabled(element)) {
                    // A same-type link (case-insensitive) turns black when it shares an endpoint
                    // with the new link and one of its ends has the type of the new link's other
                    // end; e.g. an existing A–B link is reset when the new link joins A to another
                    // symbol of B's type.
                    for(int i = model.getElements().size()-1; i >=0; i--) {
                        if (model.getElements().get(i).getClass().getName().contains("Link")) {
                            if((model.getElements().get(i)).getType().equalsIgnoreCase(((Link) element).getType())){
                                if ((((((Link)model.getElements().get(i)).getFirstSymbol().equals(((Link)element).getFirstSymbol())) ||((Link)model.getElements().get(i)).getSecondSymbol().equals(((Link)element).getFirstSymbol()))
                                        && (((Link)model.getElements().get(i)).getFirstSymbol().getType().equals(((Link)element).getSecondSymbol().getType()) ||((Link) model.getElements().get(i)).getSecondSymbol().getType().equals(((Link)element).getSecondSymbol().getType())))
                                        || ((((Link) model.getElements().get(i)).getFirstSymbol().equals(((Link)element).getSecondSymbol()) ||((Link)model.getElements().get(i)).getSecondSymbol().equals(((Link)element).getSecondSymbol()))
                                        && (((Link) model.getElements().get(i)).getFirstSymbol().getType().equals(((Link) element).getFirstSymbol().getType()) || ((Link) model.getElements().get(i)).getSecondSymbol().getType().equals(((Link) element).getFirstSymbol().getType())))) {
                                    ((Link) model.getElements().get(i)).getAppearance().setLineColor(Color.BLACK);
                                }
                            }
                        }
                    }
                }
            }
        }
		// Visibility is set only after the element is in the model and, for links, typed and
		// coloured.
		element.setVisible(true);
	}
}
