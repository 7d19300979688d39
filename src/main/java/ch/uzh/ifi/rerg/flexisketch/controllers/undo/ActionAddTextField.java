package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;

/**
 * Undo hides the field and redo shows it; clearUndo has nothing to drop since no earlier state
 * exists.
 */
public class ActionAddTextField implements IUndoable {

	private TextField textField;
	
	public ActionAddTextField(TextField textField) {
		this.textField = textField;
	}
	
	@Override
	public void undo() {
		// release selected element
		Elements.getModel().releaseSelectedElement();

		// set invisible
		textField.setVisible(false);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getUndoName() {
		return "Undo: delete new text field";
	}

	@Override
	public void redo() {
		// set visible
		textField.setVisible(true);

		// notify observers
		Elements.getModel().notifyObservers(Elements.getModel());
	}

	@Override
	public String getRedoName() {
		return "Redo: create new text field";
	}

	@Override
	public void clearUndo() {
		// do nothing - element was just created and not deleted before
	}

	/**
	 * Unlike text boxes and links, a text field is held only by the model list, so one removal
	 * detaches it.
	 */
	@Override
	public void clearRedo() {
		// remove pointer in model
		Elements.getModel().removeElement(textField);
	}
	
	public TextField getTextField() {
		return textField;
	}
	
}
