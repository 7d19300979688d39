/*
 * Undoable deletion of a symbol together with the links and text boxes passed in with it: redo
 * releases the selection and hides all of them, undo shows them again, and both notify the model's
 * observers. Everything stays in the model while hidden; only clearUndo, once the deletion is
 * final, detaches the links from both end symbols and drops the symbol, links and text boxes from
 * the model's lists.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import java.util.ArrayList;

public class ActionDeleteSymbol implements IUndoable {

	private Symbol symbol;
	/**
	 * Both lists are stored as given, not copied, so later changes by the caller show up here.
	 */
	private ArrayList<Link> linkList;
	private ArrayList<TextBox> textBoxList;

	public ActionDeleteSymbol(Symbol symbol, ArrayList<Link> symbolsLinksToDelete, ArrayList<TextBox> symbolsTextBoxesToDelete) {
		this.symbol = symbol;
		this.linkList = symbolsLinksToDelete;
		this.textBoxList = symbolsTextBoxesToDelete;
	}
	
	@Override
	public void undo() {
		// set visible
		symbol.setVisibile(true);

		for (Link l : linkList) {
			l.setVisibile(true);
		}

		for (TextBox t : textBoxList) {
			t.setVisibile(true);
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: restore deleted symbol";
	}

	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		symbol.setVisibile(false);

		for (Link l : linkList) {
			l.setVisibile(false);
		}

		for (TextBox t : textBoxList) {
			t.setVisibile(false);
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: delete symbol";
	}

	@Override
	public void clearUndo() {
		// remove pointer in model
		Elements.getModel().getSymbols().remove(symbol);

		// remove pointers to symbol for all links
		for (Link l : linkList) {
			// Each link is removed from the link lists of both its end symbols, which includes the
			// deleted symbol's own list.
			l.getFirstSymbol().getLinks().remove(l);
			l.getSecondSymbol().getLinks().remove(l);

			// remove pointers in model
			Elements.getModel().getLinks().remove(l);
		}

		// remove pointers for symbol for all textboxes
		for (TextBox t : textBoxList) {
			// Unlike the links, text boxes are detached only from this symbol's list, not through
			// their own parent.
			symbol.getTextBoxes().remove(t);
			
			// remove pointers in model
			Elements.getModel().getTextBoxes().remove(t);
		}
	}

	@Override
	public void clearRedo() {
		// do nothing
	}
	
	public Symbol getSymbol() {
		return symbol;
	}
	
	public ArrayList<Link> getLinks() {
		return linkList;
	}
	
	public ArrayList<TextBox> getTextBoxes() {
		return textBoxList;
	}
	
}
