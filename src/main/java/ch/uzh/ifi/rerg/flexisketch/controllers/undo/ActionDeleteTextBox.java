package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

/**
 * Redo hides the text box and undo shows it; it stays in the model until clearUndo.
 */
public class ActionDeleteTextBox implements IUndoable {

	private TextBox textBox;
	
	public ActionDeleteTextBox(TextBox textBox) {
		this.textBox = textBox;
	}
	
	@Override
	public void undo() {
		// set visible
		textBox.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());		
	}

	@Override
	public String getUndoName() {
		return "Undo: restore deleted text box";
	}

	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		textBox.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());		
	}

	@Override
	public String getRedoName() {
		return "Redo: delete text box";
	}

	/**
	 * Once the deletion can no longer be undone, the box is dropped from the model, its only
	 * holder.
	 */
	@Override
	public void clearUndo() {
		// remove pointer in model
		Elements.getModel().removeElement(textBox);
	}

	@Override
	public void clearRedo() {
		// do nothing
	}
	
	public TextBox getTextBox() {
		return textBox;
	}
	
}
