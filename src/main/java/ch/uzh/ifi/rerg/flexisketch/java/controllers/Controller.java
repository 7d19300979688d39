package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.PictureCopyState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.RectangleInput;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ScaleState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.ZoomingState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.NettyClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.DataSenderImpl;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform independent controller. The views hand it the user's input and commands; it
 * works them through the model (Model, ElementsContainer, TypeLibrary, UndoManager) and sends
 * every change of the model through its data sender. It also keeps the view state: display size,
 * zoom (scale factor) and scroll position. Observers are told when the scale factor changes.
 * Platform specific parts are left to subclasses.
 */
public abstract class Controller extends SimpleObservable<Controller> implements NetworkConnectionListener {

	protected static final Logger log = LoggerFactory.getLogger(Controller.class);

	/**
	 * The model of the running controller, for the static lookup by server ID.
	 */
	private static Model currentModel;

	protected final Model model;
	protected final ElementsContainer elements;
	protected final File externalFilesDir;
	protected IDataSender dataSender = new DataSenderImpl();
	protected INetworkClientController networkClientController;
	/**
	 * The connection to the server, null while there is none.
	 */
	protected IClient client;
	/**
	 * The port the collaboration server listens on; the host is asked for on each connect.
	 */
	public static final int DEFAULT_SERVER_PORT = 4567;
	private int serverPort = DEFAULT_SERVER_PORT;

	private IInputState inputState;

	private int displayWidth;
	private int displayHeight;
	private float scrollingX = 0;
	private float scrollingY = 0;
	private float scaleFactor = 1;
	private boolean lowMemory = false;

	public Controller(Model model, File externalFilesDir) {
		this.model = model;
		this.elements = model.getElementsContainer();
		this.externalFilesDir = externalFilesDir;
		currentModel = model;
		this.inputState = new SelectState(this);
	}

	/**
	 * Looks an element of the current sketch up by its server ID.
	 *
	 * @return the element, or null if there is none or no controller has been made yet
	 */
	public static IElement getElementByServerId(UUID serverID) {
		Model m = currentModel;
		return m == null ? null : m.getElementByServerId(serverID);
	}

	// ////////////////////////////////
	// PLATFORM SPECIFIC PARTS
	// ////////////////////////////////

	@Override
	public abstract void clientDisconnected(String host, int port);

	/**
	 * Replaces the sketch by the one the server sent (an ActionCombined as XML).
	 */
	public abstract void recreateSketchFromXML(String xml);

	/**
	 * Sends the whole sketch to the server.
	 */
	public abstract void synchronizeSketchToServer();

	public abstract void unlockAllElements();

	/**
	 * Adds a picture made of the part of the given picture inside the boundaries, sends it and
	 * selects it. This copies the whole image into the new boundaries; platforms that can crop
	 * the image override it.
	 *
	 * @return true if a picture was added
	 */
	public boolean createCopyOfPicture(RectJ boundaries, Picture picture) {
		IAction action = model.createCopyOfPicture(boundaries, picture);
		if (action != null) {
			dataSender.send(EventEnum.ELEMENT_ADDED, action);
			elements.setSelectedElement((IElement) action.getParams()[0]);
		}
		return action != null;
	}

	/**
	 * Makes the state that collects strokes. Platforms override it to finish a sketch once the
	 * waiting time has passed; the plain state is finished by release().
	 */
	public SketchState createSketchState() {
		return new SketchState(this);
	}

	// ////////////////////////////////
	// NETWORK
	// ////////////////////////////////

	public void setDataSender(IDataSender dataSender) {
		this.dataSender = dataSender;
	}

	public void setNetworkClientController(INetworkClientController networkClientController) {
		this.networkClientController = networkClientController;
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	/**
	 * Connects to the server on the given host and the controller's port, replacing an earlier
	 * connection. It blocks until the attempt ends, so it must not run on the UI thread.
	 *
	 * @return whether the connection stands
	 */
	public boolean connectToServer(String host) {
		disconnectNetwork();
		IClient newClient = new NettyClient(host, serverPort, dataSender, networkClientController, this);
		newClient.connect();
		if (newClient.isConnected()) {
			client = newClient;
		}
		return isConnected();
	}

	/**
	 * Ends the connection. The client is dropped first, so the drop it causes is not taken for a
	 * lost connection.
	 */
	public void disconnectNetwork() {
		IClient old = client;
		client = null;
		if (old != null) {
			old.disconnect();
		}
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Asks the server for the sketch stored there.
	 */
	public void synchronizeSketchFromServer() {
		dataSender.send(EventEnum.SYNC_FROM_SERVER, "");
	}

	/**
	 * Locks or unlocks an element (as told by the server) and repaints; nothing is sent.
	 */
	public void setElementLocked(UUID elementID, boolean locked) {
		elements.setElementLocked(elementID, locked);
		elements.notifyObservers(elements);
	}

	// ////////////////////////////////
	// VIEW STATE
	// ////////////////////////////////

	public void setDisplay(int width, int height) {
		this.displayWidth = width;
		this.displayHeight = height;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setScrolling(float x, float y) {
		this.scrollingX = x;
		this.scrollingY = y;
	}

	public float getScrollingX() {
		return scrollingX;
	}

	public float getScrollingY() {
		return scrollingY;
	}

	public void resetScrolling() {
		setScrolling(0, 0);
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		notifyObservers(this);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void resetScaleFactor() {
		setScaleFactor(1);
	}

	/**
	 * Converts a point on the screen to the sketch: the view draws a sketch point at
	 * (point + scroll) * scale.
	 */
	public PointJ getWorldPoint(float x, float y) {
		return new PointJ(x / scaleFactor - scrollingX, y / scaleFactor - scrollingY);
	}

	/**
	 * Converts a point of the sketch to the screen, the inverse of getWorldPoint.
	 */
	public PointJ getScreenPoint(PointJ world) {
		return new PointJ((world.x + scrollingX) * scaleFactor, (world.y + scrollingY) * scaleFactor);
	}

	public PointJ getCenterOfCurrentViewInWorld() {
		return getWorldPoint(displayWidth / 2f, displayHeight / 2f);
	}

	public void setLowMemory(boolean lowMemory) {
		this.lowMemory = lowMemory;
	}

	/**
	 * Switches to scrolling and zooming, unless a rectangle is being dragged or an element is
	 * being scaled. A pending sketch is finished first.
	 *
	 * @return true if scrolling and zooming may go on
	 */
	public boolean trySetScrollingZoomingState() {
		if (inputState instanceof RectangleInput || inputState instanceof ScaleState) {
			return false;
		}
		release();
		inputState = new ZoomingState(inputState);
		return true;
	}

	// ////////////////////////////////
	// INPUT
	// ////////////////////////////////

	public IInputState getInputState() {
		return inputState;
	}

	/**
	 * Finishes a pending sketch, then sets the new state.
	 */
	public void setInputState(IInputState inputState) {
		release();
		this.inputState = inputState;
		elements.notifyObservers(elements);
	}

	public void editorInputActionDown(PointJ point) {
		inputState = inputState.down(point.x, point.y);
	}

	public void editorInputActionMove(PointJ point) {
		inputState = inputState.move(point.x, point.y);
	}

	public void editorInputActionUp(PointJ point) {
		inputState = inputState.up(point.x, point.y);
	}

	/**
	 * Finishes a pending sketch at once; does nothing in any other state.
	 */
	public void release() {
		model.releaseSymbolTimeout(inputState);
	}

	public void mergeEnabled() {
		IElement selected = elements.getSelectedElement();
		if (selected != null && selected.getForMerge() instanceof IMergableElement) {
			setInputState(new MergeState(this, elements.getForMerge()));
		}
	}

	public void mergeDisabled() {
		setInputState(new SelectState(this));
	}

	/**
	 * Starts scaling the selected element; the next input events go to the scaling.
	 */
	public void scaleElementStart(float x, float y) {
		if (elements.getSelectedElement() instanceof IScalableElement) {
			model.scaleElementStart();
			setInputState(new ScaleState(this));
		}
	}

	public void copyPicture() {
		IElement selected = elements.getSelectedElement();
		if (selected instanceof Picture) {
			setInputState(new PictureCopyState(this, (Picture) selected));
		}
	}

	// ////////////////////////////////
	// CALLED BY THE INPUT STATES
	// ////////////////////////////////

	public Model getModel() {
		return model;
	}

	public ElementsContainer getElementsContainer() {
		return elements;
	}

	public void addLinkOrSymbol(PointJ startPoint, PointJ endPoint, TracedPath tracedPath) {
		send(EventEnum.ELEMENT_ADDED, model.addLinkOrSymbol(startPoint, endPoint, tracedPath));
	}

	public void mergeElement(float x, float y, IMergableElement firstElement) {
		send(EventEnum.ELEMENT_MERGED, model.mergeElement(x, y, firstElement));
	}

	/**
	 * Takes the snapshot of the selected element that the finished move is recorded against.
	 */
	public void moveStarted() {
		model.copyOldElementToTemp(elements.getSelectedElement());
	}

	public void moveSelectedElement(float dx, float dy) {
		elements.moveSelectedElement(dx, dy);
		elements.notifyObservers(elements);
	}

	public void moveFinished() {
		send(EventEnum.ELEMENT_MODIFIED, model.moveSelectedElementFinished());
	}

	public void scaleFinished() {
		send(EventEnum.ELEMENT_MODIFIED, model.scaleElementStop());
	}

	/**
	 * Selects the visible, unlocked element under the point; the smallest one first, and on
	 * repeated taps the next larger one. While connected, the server is asked to grant the
	 * selection instead. With nothing under the point, the selection is released.
	 */
	public void selectElement(float x, float y) {
		List<IElement> touched = elements.checkTouchForSelection(x, y);
		IElement selected = elements.getSelectedElement();
		int start = touched.indexOf(selected) + 1;
		IElement next = null;
		for (int i = 0; i < touched.size() && next == null; i++) {
			IElement candidate = touched.get((start + i) % touched.size());
			if (!elements.isElementLocked(candidate.getServerID())) {
				next = candidate;
			}
		}
		if (next == null) {
			releaseSelectedElement();
		} else if (isConnected()) {
			dataSender.send(EventEnum.ELEMENT_SELECT_REQUEST, next.getServerID());
		} else if (next != selected) {
			log.debug(Logging.NEUTRAL, "Selected an object on the canvas");
			elements.setSelectedElement(next);
		}
	}

	public void releaseSelectedElement() {
		UUID id = elements.releaseSelectedElement();
		if (id != null) {
			dataSender.send(EventEnum.ELEMENT_DESELECTED, id);
		}
	}

	// ////////////////////////////////
	// EDITING
	// ////////////////////////////////

	public void addSymbol(TracedPath tracedPath) {
		send(EventEnum.ELEMENT_ADDED, model.addPredefinedFigure(tracedPath));
	}

	public void addPicture(String imageBase64, RectJ boundaries) {
		send(EventEnum.ELEMENT_ADDED, model.addPicture(imageBase64, boundaries));
	}

	public void deleteSelectedElement() {
		send(EventEnum.ELEMENT_DELETED, model.deleteSelectedElement());
		setInputState(new SelectState(this));
	}

	public void addTextBoxToSelectedElement(String text) {
		send(EventEnum.ELEMENT_ADDED, model.addTextBoxToSelectedElement(text));
	}

	public String getCurrentTextBoxText() {
		return elements.getCurrentTextBoxText();
	}

	public void editSelectedTextBox(String text) {
		send(EventEnum.ELEMENT_MODIFIED, model.editSelectedTextBox(text));
	}

	public void hideSelectedTextBox(boolean hide) {
		send(EventEnum.ELEMENT_MODIFIED, model.hideSelectedTextBox(hide));
	}

	/**
	 * Adds a free text field in the middle of the current view.
	 */
	public void addTextField(String text) {
		PointJ center = getCenterOfCurrentViewInWorld();
		send(EventEnum.ELEMENT_ADDED, model.addTextField(text, center.x, center.y));
	}

	public String getCurrentTextFieldText() {
		return elements.getCurrentTextFieldText();
	}

	public void editSelectedTextField(String text) {
		send(EventEnum.ELEMENT_MODIFIED, model.editSelectedTextField(text));
	}

	public LinkAppearance getCurrentLinkAppearance() {
		return elements.getCurrentLinkAppearance();
	}

	public void editSelectedLink(LinkAppearance appearance) {
		if (elements.getSelectedElement() instanceof Link) {
			send(EventEnum.ELEMENT_MODIFIED, model.editSelectedLink(appearance));
		}
	}

	/**
	 * Empties the sketch and its undo history; the type library stays.
	 */
	public void clearSketch() {
		setInputState(new SelectState(this));
		model.clearSketch();
	}

	/**
	 * Empties the sketch, its undo history and the type library.
	 *
	 * @param notifyNetwork whether the other clients are told to do the same
	 */
	public void clearAll(boolean notifyNetwork) {
		setInputState(new SelectState(this));
		model.clear();
		if (notifyNetwork) {
			dataSender.send(EventEnum.SKETCH_CLEAR_ALL, "");
		}
	}

	/**
	 * @return false if there was nothing to undo
	 */
	public boolean performUndo() {
		IAction action = model.getUndoManager().undo(model);
		if (action != null) {
			dataSender.send(EventEnum.UNDO, action.getID());
		}
		return action != null;
	}

	/**
	 * @return false if there was nothing to redo
	 */
	public boolean performRedo() {
		IAction action = model.getUndoManager().redo(model);
		if (action != null) {
			dataSender.send(EventEnum.REDO, action.getID());
		}
		return action != null;
	}

	public RectJ getSketchDimensions(float scaleFactor) {
		return elements.getSketchDimensions(scaleFactor);
	}

	public void moveSketch(float dx, float dy) {
		elements.moveAll(dx, dy);
	}

	// ////////////////////////////////
	// TYPES
	// ////////////////////////////////

	/**
	 * @return true if NO type is available for the selected element
	 */
	public boolean checkTypesAvailableForCurrentElement() {
		return model.getTypeLibrary().getAvailableTypesForElement(elements.getSelectedElement());
	}

	/**
	 * @return the types available for the selected element
	 */
	public String[] getTypes() {
		return model.getTypeLibrary().getTypes(elements.getSelectedElement());
	}

	public boolean verifyTypeValidity(String typeName) {
		return model.verifyTypeValidity(typeName);
	}

	public void setTypeForSelectedElement(String typeName) {
		send(EventEnum.TYPE_ADDED, model.setTypeForSelectedElement(typeName));
	}

	public void changeSymbolTypeAfterSketchRecognition(TypeProposals typeProposals) {
		send(EventEnum.TYPE_ADDED, model.changeSymbolTypeAfterSketchRecognition(typeProposals));
	}

	public boolean typeLibraryContainsLinkType(String typeName) {
		return model.getTypeLibrary().containsLinkType(typeName);
	}

	/**
	 * Inserts an instance of a library type, centred on the drop point.
	 */
	public void insertType(InputValuesElement inputValues) {
		send(EventEnum.ELEMENT_ADDED, model.createElementFromTypeLibrary(inputValues));
	}

	/**
	 * Deletes a type from the library; its elements in the sketch lose it. Unknown names are
	 * ignored.
	 */
	public void deleteType(String typeName) {
		if (model.getTypeLibrary().getElements(typeName) != null) {
			send(EventEnum.TYPE_DELETED, model.deleteTypeWithUndo(typeName));
		}
	}

	/**
	 * Sends the action of a model change, if there was one.
	 */
	private void send(EventEnum event, IAction action) {
		if (action != null) {
			dataSender.send(event, action);
		}
	}
}
