package ch.uzh.ifi.rerg.flexisketch.java.controllers.states;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In the SelectState the user selects an element by tapping it. Dragging the selected element
 * moves it; dragging anywhere else starts sketching.
 */
public final class SelectState implements IInputState {

	private static final Logger log = LoggerFactory.getLogger(SelectState.class);

	/**
	 * Drags up to this distance on both axes still count as a tap.
	 */
	private static final float DEAD_ZONE = 10;

	private final Controller controller;
	private final PointJ firstPoint = new PointJ();
	private final PointJ lastPoint = new PointJ();
	private boolean onSelectedElement;
	private boolean moving;

	public SelectState(Controller controller) {
		this.controller = controller;
	}

	@Override
	public IInputState down(float x, float y) {
		ElementsContainer elements = controller.getElementsContainer();
		firstPoint.set(x, y);
		lastPoint.set(x, y);
		moving = false;
		onSelectedElement = elements.checkIfSelectedElementTouched(x, y);
		// A touch outside the selected element releases it.
		if (!onSelectedElement && elements.getSelectedElement() != null) {
			log.debug(Logging.NEUTRAL, "De-selected an object on the canvas");
			controller.releaseSelectedElement();
		}
		return this;
	}

	@Override
	public IInputState move(float x, float y) {
		boolean outsideDeadZone = Math.abs(firstPoint.x - x) > DEAD_ZONE || Math.abs(firstPoint.y - y) > DEAD_ZONE;
		if (onSelectedElement) {
			if (moving || outsideDeadZone) {
				if (!moving) {
					log.debug(Logging.NEUTRAL, "Moving an object on the canvas");
					controller.moveStarted();
					moving = true;
				}
				// The element moves by the delta since the last applied point, so each step is
				// applied once.
				controller.moveSelectedElement(x - lastPoint.x, y - lastPoint.y);
				lastPoint.set(x, y);
			}
			return this;
		}
		// Replaying the down at firstPoint makes the stroke start where the finger first touched.
		if (outsideDeadZone) {
			return controller.createSketchState().down(firstPoint.x, firstPoint.y).move(x, y);
		}
		return this;
	}

	@Override
	public IInputState up(float x, float y) {
		if (moving) {
			move(x, y);
			controller.moveFinished();
			moving = false;
		} else {
			// A tap selects what lies under it.
			controller.selectElement(x, y);
		}
		onSelectedElement = false;
		return this;
	}
}
