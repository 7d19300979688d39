package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

/**
 * Undo hides the new text box rather than removing it, so redo can show the same object again.
 */
public class ActionAddTextBox implements IUndoable {

	private TextBox textBox;
	
	public ActionAddTextBox(TextBox textBox) {
		this.textBox = textBox;
	}
	
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		textBox.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: delete new text box";
	}

	@Override
	public void redo() {
		// set visible
		textBox.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: create new text box";
	}

	@Override
	public void clearUndo() {
		// do nothing - element was just created and not deleted before
	}

	/**
	 * The parent no longer keeps its own list of text boxes, so the model list is the only holder
	 * to clear.
	 */
	@Override
	public void clearRedo() {
		// remove pointer in model
		Elements.getModel().removeElement(textBox);
	}
	
	public TextBox getTextBox() {
		return textBox;
	}
	
}
