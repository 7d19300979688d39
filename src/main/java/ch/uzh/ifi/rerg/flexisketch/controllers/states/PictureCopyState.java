/*
 * Copies part of a picture. The dragged rectangle is used to create a new Picture from the source,
 * which is added with undo support, selected and handed to a move state.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;

public final class PictureCopyState extends AbstractRectangleInput {

	private final Picture element;

	public PictureCopyState(Picture element) {
		this.element = element;
	}

	@Override
	public InputState complete(RectF rect) {
		// A rectangle that does not overlap the source picture copies nothing and returns to
		// selection.
		if (!element.getBoundaries().intersect(rect)) {
			return new SelectState();
		}
		IElement elem = new Picture(element, rect);
		Action action = new ActionAddElement(elem);
		Elements model = Elements.getModel();
		action.redo(model);
		UndoManager.getManager().addAction(action);
		model.setSelectedElement(elem);
		return new MoveState(elem);
	}

}
