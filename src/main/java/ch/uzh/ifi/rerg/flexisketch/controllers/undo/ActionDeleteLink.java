package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

/**
 * Deleting only hides the link, so undo can restore it with both endpoints intact.
 */
public class ActionDeleteLink implements IUndoable {

	private Link link;
	
	public ActionDeleteLink(Link link) {
		this.link = link;
	}
	
	@Override
	public void undo() {
		// set visible
		link.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: restore deleted link";
	}

	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		link.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: delete link";
	}

	/**
	 * Runs once the deletion is final; the link is removed from the model, which alone holds it.
	 */
	@Override
	public void clearUndo() {
		// remove pointers in model
		Elements.getModel().removeElement(link);
	}

	@Override
	public void clearRedo() {
		// do nothing
	}

	public Link getLink() {
		return link;
	}
	
}
