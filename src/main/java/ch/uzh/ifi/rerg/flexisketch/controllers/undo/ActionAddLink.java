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
		link.setVisibile(false);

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
		link.setVisibile(true);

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
		// remove pointers to symbols
		link.getFirstSymbol().getLinks().remove(link);
		// Both endpoint symbols hold the link, so removing it from only one would leave a dangling
		// reference.
		link.getSecondSymbol().getLinks().remove(link);

		// remove pointers in model
		Elements.getModel().getLinks().remove(link);
	}
	
	public Link getLink() {
		return link;
	}
	
}
