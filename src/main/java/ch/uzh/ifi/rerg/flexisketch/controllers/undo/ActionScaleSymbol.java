package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

/**
 * sx and sy must be non-zero, since undo scales by their reciprocals.
 */
public class ActionScaleSymbol implements IUndoable {

	private Symbol symbol;
	private float sx;
	private float sy;
	
	public ActionScaleSymbol(Symbol symbol, float sx, float sy) {
		this.symbol = symbol;
		this.sx = sx;
		this.sy = sy;
	}
	
	@Override
	public void undo() {
		// scale for factor 1 / sx, 1 / sy
		// first move symbol to top left
		float left = symbol.getBoundaries().left;
  		float top = symbol.getBoundaries().top;
  		// Scaling at the origin keeps the top-left corner fixed, e.g. left 100, width 20, sx 2
  		// gives left 100, width 40.
  		symbol.move(-left, -top);

		// now scale the symbol
  		symbol.scale(1 / sx, 1 / sy);

		// move it back in place
		symbol.move(left, top);

		// Links and text boxes derive their points from the symbol, so they are recomputed after
		// it moves back.
		for (Link l : symbol.getLinks()) {
			l.computePoints();
		}
		
		for (TextBox t : symbol.getTextBoxes()) {
			t.computePoints();
		}
		
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: scale symbol back";
	}

	@Override
	public void redo() {
		// scale for factor sx, sy
		// first move symbol to top left
		float left = symbol.getBoundaries().left;
  		float top = symbol.getBoundaries().top;
  		symbol.move(-left, -top);

		// now scale the symbol
  		symbol.scale(sx, sy);

		// move it back in place
		symbol.move(left, top);

		for (Link l : symbol.getLinks()) {
			l.computePoints();
		}
		
		for (TextBox t : symbol.getTextBoxes()) {
			t.computePoints();
		}
		
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: scale symbol";
	}

	@Override
	public void clearUndo() {
		// do nothing
	}

	@Override
	public void clearRedo() {
		// do nothing
	}
	
	public Symbol getSymbol() {
		return symbol;
	}
	
	public float getSx() {
		return sx;
	}
	
	public float getSy() {
		return sy;
	}
}
