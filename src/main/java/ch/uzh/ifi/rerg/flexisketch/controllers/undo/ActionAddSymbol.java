package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;

/**
 * Undo and redo only toggle visibility; the symbol leaves the model list only in clearRedo, once
 * it can no longer be restored.
 */
public class ActionAddSymbol implements IUndoable {

	private Symbol symbol;
	
	public ActionAddSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
	
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		symbol.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: delete new symbol";
	}

	@Override
	public void redo() {
		// set visible
		symbol.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: create new symbol";
	}

	@Override
	public void clearUndo() {
		// do nothing - element was just created and not deleted before
	}

	@Override
	public void clearRedo() {
		// remove pointer in model
		Elements.getModel().removeElement(symbol);
	}
	
	public Symbol getSymbol() {
		return symbol;
	}
	
}
