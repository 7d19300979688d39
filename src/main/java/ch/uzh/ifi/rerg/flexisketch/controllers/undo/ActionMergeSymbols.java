package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import java.util.ArrayList;

/**
 * A merge keeps all three symbols with their links and text boxes; undo and redo only swap which
 * set is visible.
 */
public class ActionMergeSymbols implements IUndoable {

	private Symbol oldA;
	private ArrayList<Link> oldALinks;
	private ArrayList<TextBox> oldATextBoxes;

	private Symbol oldB;
	private ArrayList<Link> oldBLinks;
	private ArrayList<TextBox> oldBTextBoxes;
	
	private Symbol merge;
	private ArrayList<Link> mergeLinks;
	private ArrayList<TextBox> mergeTextBoxes;
	
	public ActionMergeSymbols(Symbol oldA, ArrayList<Link> oldALinks, ArrayList<TextBox> oldATextBoxes,
			Symbol oldB, ArrayList<Link> oldBLinks, ArrayList<TextBox> oldBTextBoxes,
			Symbol merge, ArrayList<Link> mergeLinks, ArrayList<TextBox> mergeTextBoxes) {
		
		this.oldA = oldA;
		this.oldALinks = oldALinks;
		this.oldATextBoxes = oldATextBoxes;
		
		this.oldB = oldB;
		this.oldBLinks = oldBLinks;
		this.oldBTextBoxes = oldBTextBoxes;
		
		this.merge = merge;
		this.mergeLinks = mergeLinks;
		this.mergeTextBoxes = mergeTextBoxes;
	}
	
	/**
	 * The merged set is hidden before A and B are shown, and every change is made before the
	 * single observer notification.
	 */
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// switch visibility for mergedSymbol
		merge.setVisibile(false);

		for (Link l : mergeLinks) {
			l.setVisibile(false);
		}

		for (TextBox t : mergeTextBoxes) {
			t.setVisibile(false);
		}

		// switch visibility for oldA
		oldA.setVisibile(true);

		for (Link l : oldALinks) {
			l.setVisibile(true);
		}

		for (TextBox t : oldATextBoxes) {
			t.setVisibile(true);
		}

		// switch visibility for oldB
		oldB.setVisibile(true);

		for (Link l : oldBLinks) {
			l.setVisibile(true);
		}

		for (TextBox t : oldBTextBoxes) {
			t.setVisibile(true);
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: split merged symbol";
	}

	/**
	 * Mirror of undo: shows the merged set and hides A and B together with their attachments.
	 */
	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// switch visibiliy for mergedSymbol
		merge.setVisibile(true);

		for (Link l : mergeLinks) {
			l.setVisibile(true);
		}

		for (TextBox t : mergeTextBoxes) {
			t.setVisibile(true);
		}

		// switch visibility for oldA
		oldA.setVisibile(false);

		for (Link l : oldALinks) {
			l.setVisibile(false);
		}

		for (TextBox t : oldATextBoxes) {
			t.setVisibile(false);
		}

		// switch visibility for oldB
		oldB.setVisibile(false);

		for (Link l : oldBLinks) {
			l.setVisibile(false);
		}

		for (TextBox t : oldBTextBoxes) {
			t.setVisibile(false);
		}

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: merge two symbols";
	}

	/**
	 * Runs when the merge can no longer be undone, so A, B and everything attached to them leave
	 * the model for good.
	 */
	@Override
	public void clearUndo() {
		// remove pointer in model for A and B
		Elements.getModel().getSymbols().remove(oldA);
		Elements.getModel().getSymbols().remove(oldB);

		// remove pointer to symbol for all links of A and B
		for (Link l : oldALinks) {
			// Each link is detached from both endpoints, including a symbol that took no part in
			// the merge.
			l.getFirstSymbol().getLinks().remove(l);
			l.getSecondSymbol().getLinks().remove(l);

			// remove pointers in model
			Elements.getModel().getLinks().remove(l);
		}

		// ... for B
		for (Link l : oldBLinks) {
			l.getFirstSymbol().getLinks().remove(l);
			l.getSecondSymbol().getLinks().remove(l);

			// remove pointers in model
			Elements.getModel().getLinks().remove(l);
		}

		// remove pointers for symbol for all textboxes of A and B
		for (TextBox t : oldATextBoxes) {
			// Text boxes are detached through getParent(), which must still point at A or B.
			t.getParent().getTextBoxes().remove(t);
			
			// remove pointers in model
			Elements.getModel().getTextBoxes().remove(t);
		}

		for (TextBox t : oldBTextBoxes) {
			t.getParent().getTextBoxes().remove(t);
			
			// remove pointers in model
			Elements.getModel().getTextBoxes().remove(t);
		}
	}

	/**
	 * Runs when redo is discarded; the merged symbol and its links and text boxes are dropped,
	 * while A and B stay.
	 */
	@Override
	public void clearRedo() {
		// remove pointer in model
		Elements.getModel().getSymbols().remove(merge);
		
		// remove pointers to symbol for all links
		for (Link l : mergeLinks) {
			l.getFirstSymbol().getLinks().remove(l);
			l.getSecondSymbol().getLinks().remove(l);

			// remove pointers in model
			Elements.getModel().getLinks().remove(l);
		}

		// remove pointers for symbol for all textboxes
		for (TextBox t : mergeTextBoxes) {
			t.getParent().getTextBoxes().remove(t);
			
			// remove pointers in model
			Elements.getModel().getTextBoxes().remove(t);
		}
	}
	
	public Symbol getMergeSymbol() {
		return merge;
	}
	
	public ArrayList<Link> getMergeLinks() {
		return mergeLinks;
	}
	
	public ArrayList<TextBox> getMergeTextBoxes() {
		return mergeTextBoxes;
	}
	
	public Symbol getOldASymbol() {
		return oldA;
	}
	
	public ArrayList<Link> getOldALinks() {
		return oldALinks;
	}
	
	public ArrayList<TextBox> getOldATextBoxes() {
		return oldATextBoxes;
	}
	
	public Symbol getOldBSymbol() {
		return oldB;
	}
	
	public ArrayList<Link> getOldBLinks() {
		return oldBLinks;
	}
	
	public ArrayList<TextBox> getOldBTextBoxes() {
		return oldBTextBoxes;
	}
}
