package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform independent handling of what the server sends: the edits of other clients are
 * replayed on the model and kept in the undo history (so that their undo and redo, which travel
 * by action ID, find them), grants select, locks lock, and the sketch stored at the server
 * replaces this one. Each event is applied through execute(Runnable); platforms whose model may
 * be changed on one thread only override it.
 */
public class NetworkClientControllerImpl implements INetworkClientController {

	private static final Logger log = LoggerFactory.getLogger(NetworkClientControllerImpl.class);

	protected final Controller controller;

	public NetworkClientControllerImpl(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void receive(final NettyEnvelope envelope) {
		execute(new Runnable() {
			@Override
			public void run() {
				apply(envelope.getEvent(), envelope.getMessage());
			}
		});
	}

	/**
	 * Runs the application of an event; here at once, on the calling thread.
	 */
	protected void execute(Runnable runnable) {
		runnable.run();
	}

	protected void apply(EventEnum event, String message) {
		log.debug(Logging.APP, "Received network envelope with Tag {}", event);
		Model model = controller.model;
		switch (event) {
		case ELEMENT_ADDED:
			replay(message, ActionAddElement.class);
			break;
		case ELEMENT_MODIFIED:
			replay(message, ActionModifyElement.class);
			break;
		case ELEMENT_DELETED:
		case ELEMENT_MERGED:
			replay(message, ActionCombined.class);
			break;
		case TYPE_ADDED:
			replay(message, ActionAddType.class);
			break;
		case TYPE_DELETED:
			replay(message, ActionDeleteType.class);
			break;
		case UNDO:
			model.getUndoManager().undo(UUID.fromString(message), model);
			model.notifyElements();
			break;
		case REDO:
			model.getUndoManager().redo(UUID.fromString(message), model);
			model.notifyElements();
			break;
		case ELEMENT_SELECT_GRANTED:
			controller.elements.setSelectedElement(UUID.fromString(message));
			break;
		case ELEMENT_LOCKED:
			controller.setElementLocked(UUID.fromString(message), true);
			break;
		case ELEMENT_UNLOCKED:
			controller.setElementLocked(UUID.fromString(message), false);
			break;
		case SYNC_FROM_SERVER:
			controller.recreateSketchFromXML(message);
			break;
		case SKETCH_CLEAR_ALL:
			controller.clearAll(false);
			break;
		case SKETCH_UNLOCK_ALL:
			controller.unlockAllElements();
			break;
		default:
			log.debug(Logging.APP, "Network envelope with Tag {} is not handled by clients", event);
			break;
		}
	}

	private void replay(String xml, Class<? extends IAction> actionClass) {
		IAction action = XMLManager.xmlToAction(xml, actionClass);
		if (action != null) {
			controller.model.executeRedoAction(action);
			controller.model.getUndoManager().addAction(action);
		}
	}
}
