package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

/**
 * Undo hides the new link and redo shows it again; the link stays in the model until clearRedo.
 */
public class ActionAddLink implements IUndoable {

	private Link link;
	
	public ActionAddLink(Link link) {
		this.link = link;
	}
	
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		link.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: delete new link";
	}

	@Override
	public void redo() {
		// set visible
		link.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: create new link";
	}

	@Override
	public void clearUndo() {
		// do nothing - element was just created and not deleted before
	}

	@Override
	public void clearRedo() {
		// remove pointers in model
		Elements.getModel().removeElement(link);
	}
	
	public Link getLink() {
		return link;
	}
	
}
