/*
 * Undoable deletion of a single text field: redo releases the selection and hides the field, undo
 * shows it again, and both notify the model's observers. The field stays in the model while it is
 * hidden, so undo can restore it; clearUndo removes it once the deletion is final, and clearRedo
 * has nothing to release.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

public class ActionDeleteTextField implements IUndoable {

	private TextField textField;
	
	public ActionDeleteTextField(TextField textField) {
		this.textField = textField;
	}
	
	@Override
	public void undo() {
		// set visible
		textField.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());		
	}

	@Override
	public String getUndoName() {
		return "Undo: restore deleted text field";
	}

	@Override
	public void redo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		textField.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());		
	}

	@Override
	public String getRedoName() {
		return "Redo: delete text field";
	}

	@Override
	public void clearUndo() {
		// remove pointer in model
		Elements.getModel().removeElement(textField);
	}

	@Override
	public void clearRedo() {
		// do nothing
	}
	
	public TextField getTextField() {
		return textField;
	}
	
}
