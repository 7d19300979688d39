package ch.uzh.ifi.rerg.flexisketch.controllers.states;

import android.graphics.Canvas;
import android.graphics.PointF;

import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionMoveElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

/**
 * Keeps one element selected and drags it. A tap instead of a drag falls back to selection.
 */
public final class MoveState implements InputState {

	private final PointF startPoint = new PointF();
	private final PointF endPoint = new PointF();

	private final IElement selectedElement;

	private boolean hasMoved;

	public MoveState(IElement selectedElement) {
		this.selectedElement = selectedElement;
	}

	@Override
	public InputState down(float x, float y) {
		if (!selectedElement.checkTouch(x, y)) {
			// If the touch is outside of the selected element, release it
			Elements.getModel().releaseSelectedElement();
			UserLogging.n("De-selected an object on the canvas");
			// Move to a selectState where the user can select the next element
			return new SelectState().down(x, y);

		} else {
			// If the selected element has been touched, set the start point for
			// the move
			UserLogging.s("Moving an object on the canvas");
			startPoint.set(x, y);
			endPoint.set(x, y);
			return this;
		}
	}

	@Override
	public InputState move(float x, float y) {
		// Check if movement is in x- or y-direction is more than a dead zone
		// before dragging an object
		float rawX = x - startPoint.x;
		float rawY = y - startPoint.y;
		// The drag starts only once either axis moves more than 10 from the start point. After
		// that, hasMoved keeps every later move dragging.
		if (hasMoved || Math.abs(rawX) > 10 || Math.abs(rawY) > 10) {
			// If the dead zone has been exceeded, drag and register the change
			// by setting hasMoved to true
			hasMoved = true;
			// The element moves by the delta since the last applied point, so each step is applied
			// once.
			selectedElement.move(x - endPoint.x, y - endPoint.y);
			endPoint.set(x, y);
		}
		return this;
	}

	@Override
	public InputState up(float x, float y) {
		UserLogging.s("Moved an object on the canvas");
		if (hasMoved) {
			// If the object has been dragged, complete the dragging by adding an
			// action to the undo stack
			move(x, y);
			float moveX = endPoint.x - startPoint.x;
			float moveY = endPoint.y - startPoint.y;
			// The element has already been moved during the drag, so this action is only
			// registered and not redone.
			Action moveAction = new ActionMoveElement(selectedElement, moveX, moveY);
			UndoManager.getManager().addAction(moveAction);
			hasMoved = false;
			return this;
		} else {
			// If the object has not been dragged, select a new object
			return new SelectState().down(startPoint.x, startPoint.y).up(x, y);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (selectedElement.isVisible()) {
			selectedElement.drawSelectionBorder(canvas);
		}
	}
}
