/*
 * Makes deleting one sketch element undoable: redo removes the element from the Elements model and
 * hides it, and undo puts it back and shows it. Each side checks model membership and throws
 * IllegalStateException on a repeated call. Redo also drops a metamodel symbol, picture or link
 * type once no sketch element of that type is left. Under Configurations.LOCKED, both directions
 * re-check link type cardinalities for links and recolour text boxes by whether their parent may
 * lose one.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import android.graphics.Color;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An <code>Action</code> used on deleting an existing <code>IElement</code>.
 */
@Root
public final class ActionDeleteElement implements Action {

    @Element
    private final IElement element;

    public ActionDeleteElement(@Element(name = "element") IElement element) {
        this.element = element;
    }

	@Override
	public void undo(Elements model) {    // restore the deleted element
		// Precondition for undo: the element is absent from the model.
		if (model.containsElement(element)) {      // was not fully redone
			throw new IllegalStateException();
		}
		model.addElement(element);
		// Links are recognised by class name containing "Link" and are cast to TypeableElement to
		// read their type.
		if (element.getClass().getName().contains("Link") && Configurations.LOCKED) {
            Metamodel.checkLinkTypeCardinalities(((IElement.TypeableElement) element).getType());
        }
        if (element.getClass().getName().contains("TextBox") && Configurations.LOCKED) {
            IElement parent = element.getParent();
            // If the metamodel does not allow removing a text box from this parent, the restored
            // text box is shown red; otherwise its colour is left as it is.
            boolean textboxRemovePossible = Metamodel.textboxRemoveEnabled(parent);
            if (!textboxRemovePossible) {
                ((TextBox) element).setTextColor(Color.RED);
            }
        }
		element.setVisible(true);
	}

	@Override
	public void redo(Elements model) {    // delete again the element
		// Precondition for redo: the element is still in the model.
		if (!model.containsElement(element)) {    // was not fully undone
			throw new IllegalStateException();
		}
		// Removal comes before the type checks below, so getElementsWithType sees the model
		// without this element; e.g. deleting the only symbol of type "Class" gives an empty list,
		// and that metamodel symbol is removed.
		model.removeElement(element);

		//remove from metamodel
		if (element instanceof Symbol) {
			// if it was the last symbol of its type delete it
			if (model.getElementsWithType(element.getType()).isEmpty())
				MMElements.getMetaModel().removeSymbol(MMElements.getMetaModel().getSymbol(element.getType()));
		} else if (element instanceof Picture) {
            // if it was the last picture of its type delete it
            if (model.getElementsWithType(element.getType()).isEmpty())
                MMElements.getMetaModel().removePicture(MMElements.getMetaModel().getPicture(element.getType()));
		} else if (element instanceof Link) {
            // if it was the last link of its type delete it
            if (model.getElementsWithType(element.getType()).isEmpty())
                MMElements.getMetaModel().removeLink(MMElements.getMetaModel().getLink(element.getType()));
		}
        // Cardinalities are re-checked against the model after the link is gone.
        if (element.getClass().getName().contains("Link") && Configurations.LOCKED) {
            Metamodel.checkLinkTypeCardinalities(((IElement.TypeableElement) element).getType());
        }
        if (element.getClass().getName().contains("TextBox") && Configurations.LOCKED) {
            IElement parent = element.getParent();
            boolean textboxRemovePossible = Metamodel.textboxRemoveEnabled(parent);
            // When removal is allowed for this parent, every remaining text box with the same
            // parent is reset to black.
            if (textboxRemovePossible) {
                for(int i = model.getElements().size()-1; i >=0; i--) {
                    if (model.getElements().get(i).getClass().getName().contains("TextBox")) {
                        IElement parentCurr = model.getElements().get(i).getParent();
                        if(parentCurr.equals(parent)){
                            ((TextBox) model.getElements().get(i)).setTextColor(Color.BLACK);
                        }
                    }
                }
            }
        }
		element.setVisible(false);
    }
}
