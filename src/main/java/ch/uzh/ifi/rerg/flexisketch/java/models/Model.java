/*
 * Central model that ties together an elements container, a type library and an undo manager, and
 * turns user edits into recorded IAction objects. Additions, deletions, merges and type changes
 * build an action, apply it through its redo(this) and then record it. In-place edits (move,
 * scale, text, hide, link appearance) mutate the selected element first and record only a
 * before/after pair of deep copies. Move and scale need an ordered call sequence: the old copy is
 * taken at the start of the gesture and is consumed when it finishes. Several edits then push the
 * changed container to its observers through notifyElements.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.IInputState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.MessageManager;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Options;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IMergableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IScalableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITextBoxableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.InputValuesElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.ElementUtils;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @purpose The model functions as the main class of the model
 * package. This class offers the feature to edit and access the
 * underlying data structure for the elements and types, including
 * the undo manager. There are several notifier methods to inform
 * observers about changes. All actions and manipulations on these
 * data structures are also captured in this class.
 */
public class Model {

    private static Logger log = LoggerFactory.getLogger(Model.class);

    /**
     * Deep copy of the selected element taken before a move or scale gesture; it becomes the "old"
     * side of the ActionModifyElement built when the gesture ends and is reset to null afterwards,
     * so copyOldElementToTemp or scaleElementStart must run before the matching finish call.
     */
    private IElement tempOldElement = null;
    /**
     * Pair of scale factors carried between scale steps: seeded from the container at scale start,
     * replaced by the container's result on every scaleSelectedElement call, and read back as
     * indices 0 and 1.
     */
    private float[] tempElementScaleFactor = {0,0};
    
    private ElementsContainer elements;
    private TypeLibrary typeLibrary;
    private UndoManager undoManager;
    
    public Model(){
    	elements = new ElementsContainer();
    	typeLibrary = new TypeLibrary();
    	undoManager = new UndoManager();
    }
    
    public ElementsContainer getElementsContainer() {
		return elements;
	}

	public TypeLibrary getTypeLibrary() {
		return typeLibrary;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}
    
	/**
	 * The setters swap the reference held here; every later action and notification targets the
	 * newly set instance.
	 */
	public void setElements(ElementsContainer elements) {
		this.elements = elements;
	}

	public void setTypeLibrary(TypeLibrary typeLibrary) {
		this.typeLibrary = typeLibrary;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	/**
	 * Observers receive the container itself as the notification argument.
	 */
	public void notifyElements(){
		elements.notifyObservers(elements);
	}
	
	/**
	 * Starts a scale gesture by seeding the factors and snapshotting the selected element; call it
	 * before scaleSelectedElement and scaleElementStop. Always returns true.
	 */
	public boolean scaleElementStart(){
		tempElementScaleFactor = elements.getInitialScaleFactor();
		copyOldElementToTemp(elements.getSelectedElement());
		return true;
	}
	
	/**
	 * Ends a scale gesture. The element was already scaled in place, so the action is only
	 * recorded, not executed; for a non-scalable or missing selection nothing is recorded, null is
	 * returned and the snapshot is left in place.
	 */
	public IAction scaleElementStop(){
		IElement currentElement = elements.getSelectedElement();
		ActionModifyElement modifyAction = null;
		
		if (currentElement != null && currentElement instanceof IScalableElement) {
			IElement newElement = ElementUtils.getDeepCopyOfElement(currentElement);
			modifyAction = new ActionModifyElement(tempOldElement, newElement);
			undoManager.addAction(modifyAction);
			tempOldElement = null;
		}
		
		return modifyAction;
	}
	
	/**
	 * Called when drawing a symbol has timed out; lets a sketch state
	 * finish its pending symbol.
	 */
	public void releaseSymbolTimeout(IInputState inputState){
		// Only a sketch state has a pending symbol to finish; any other input state is ignored.
		if (inputState instanceof SketchState) {
			SketchState sketchState = (SketchState) inputState;
			sketchState.run();
		}
	}
	
	/**
	 * Snapshots the element so a later modify action can restore its pre-edit state.
	 */
	public void copyOldElementToTemp(IElement currentElement) {
		tempOldElement = ElementUtils.getDeepCopyOfElement(currentElement);
	}
	
	/** adds an Element to the model (through the undo/redo action manager).
	 *  @param newElement The Element to be added. Can be null, this is tested first.
	 *  @return null if the action failed (i.e. newElement == null).
	 */
	private IAction addElementUM(IElement newElement){
		IAction elementAction = null;
		if(newElement != null)
		{
			/* Add action manager to add the symbol to the elements list */
			elementAction = new ActionAddElement(newElement);
			// Applying the add through the action's own redo keeps the first execution and later
			// redos on the same code path.
			executeActionAndAddToUndoManager(elementAction);
		}
		return elementAction;
	}
	
	/**
	 * Order matters: the action is applied to this model first and recorded only after, so undo
	 * history holds actions that have actually run. Observers are not notified here; callers that
	 * need a refresh call notifyElements themselves.
	 */
	public void executeActionAndAddToUndoManager(IAction elementAction) {
		elementAction.redo(this);
		undoManager.addAction(elementAction);
	}
	
	/**
	 * called when an action has been taken elsewhere (ie. on another client)
	 * and it needs to be redone locally.
	 * @param elementAction The action that must be replayed on this client.
	 */
	public void executeRedoAction(IAction elementAction) {
		// Replays a remote action without recording it in the local undo history, then refreshes
		// observers.
		elementAction.redo(this);
		
		this.notifyElements();
	}
	/**
	 * Ends a move: the element was moved in place during dragging, so only the before/after pair
	 * is recorded. The "before" side is the snapshot taken by copyOldElementToTemp when the move
	 * started.
	 */
	public IAction moveSelectedElementFinished() {
        ActionModifyElement modifyAction = null;

        IElement currElement = elements.getSelectedElement();
        if (currElement != null) {
            IElement newElement = ElementUtils.getDeepCopyOfElement(currElement);
            modifyAction = new ActionModifyElement(tempOldElement, newElement);
            undoManager.addAction(modifyAction);
            tempOldElement = null;
        }

        return modifyAction;
    }

    /** Searchs the current model for an element with the given serverID.
     *  
     * @param elementServerID the Server ID for the element we're looking for.
     * @return The element that has the searched serverID (null if not found)
     */
    public synchronized IElement getElementByServerId(UUID elementServerID){
    	// Synchronized so lookups are serialized on this model; the search itself is done by the
    	// container.
    	return elements.getElementByServerId(elementServerID);
    }
    
    /** Clears everything, including the undo/redo list. 
     * <b>USE WITH CAUTION</b>, i.e. only when copying something from another 
     * model onto this and you will replace the contents anyway.
     */
    public void clear() {
    	clearSketch();
    	clearTypeLibrary();
    }
    
    /** Clears the sketch elements and the undo/redo list. 
     * <b>USE WITH CAUTION</b>, i.e. only when copying something from another 
     * model onto this and you will replace the contents anyway.
     */
    public void clearSketch() {
    	// Undo history is cleared with the elements, since recorded actions refer to elements that
    	// no longer exist.
    	undoManager.clear();
        elements.clear();
    }
    
    /** Clears the type library 
     */
    public void clearTypeLibrary() {
        typeLibrary.clear();
    }
    
    /** Use with caution: w/ this function, nothing is added to the undo/redo list.
     * It simply adds the element to the elements ArrayList. 
     * @param e the element to be added 
     */
    public void addElementNoUM(IElement e){
    	// The type library is passed along so the container can relate the element to known types.
    	elements.addElement(e, typeLibrary);
    }
    
    /**
     * Use with caution: Will skip the action observers!
     * @param elementID
     */
    public void removeElementByIDNoUM(UUID elementID){
    	// Removes repeatedly until the ID is gone, so duplicate entries with the same ID are all
    	// removed.
    	while(elements.containsElement(elementID)){
    		elements.removeElement(elementID);
    	}    	
    }
    /**
     * PUBLIC MODEL INTERFACE - mostly actions...
     * @param startPoint origin
     * @param endPoint destination
     * @param tracedPath path that has been traced
     * @return the action performed or null if no link or symbol created
     */
    public IAction addLinkOrSymbol(PointJ startPoint, PointJ endPoint, TracedPath tracedPath) {
        // The container decides from the traced path whether a link, a symbol or nothing is
        // created; null means nothing was added and null is returned.
        IElement newElement = elements.createLinkOrSymbol(startPoint, endPoint, tracedPath);
        IAction addAction = null;
        if(newElement!=null) {
        	log.debug(Logging.MODEL, "Drew a new Symbol on the sketch canvas");
            addAction =  addElementUM(newElement);
            
            // Recognition runs only when the option is on and the new element is a Symbol, after
            // the add has been recorded.
            if (Options.get().getRecognize() && 
        			(newElement instanceof Symbol)) {
            	typeLibrary.recognizeSymbol((Symbol)newElement);
            }        
        }
        return addAction;
    }
    
    public IAction createCopyOfPicture(RectJ boundaries, Picture element){
		log.debug(Logging.MODEL, "Copying a picture on the sketch canvas");
		// Builds a copy of the given picture placed at the new boundaries, added as its own
		// undoable step.
		IElement newElement = new Picture(element, boundaries);
    	IAction addAction = addElementUM(newElement);
    	return addAction;
	}
	
	public IAction addPicture(String base64ImageString, RectJ boundaries){
	    log.debug(Logging.MODEL, "Inserting a picture on the sketch canvas");
	    IElement newElement = new Picture(base64ImageString, boundaries);
	    IAction addAction = addElementUM(newElement);
	    return addAction;
	}
	
	public IAction addPredefinedFigure(TracedPath tracedPath){
        // The container may reject the path, in which case no action is created.
        IElement newElement = elements.createSymbol(tracedPath);
		IAction addAction = null;
		if(newElement != null){
			log.debug(Logging.MODEL, "Adding a predefined figure to the sketch");
			addAction = addElementUM(newElement);
		}
		return addAction;		
	}
	
	public IAction addTextBoxToSelectedElement(String textBoxText){
		IAction addAction = null;
		// Blank or whitespace-only text creates nothing; the text must be non-null because trim is
		// called on it.
		if(!textBoxText.trim().isEmpty()){
			IElement element = elements.getSelectedElement();
			if (element instanceof ITextBoxableElement){
				log.debug(Logging.MODEL, "Adding a textbox to element {}", element.getServerID());
				IElement textBoxElement;
				// The text box is tied to its parent through the parent's server ID, not an object
				// reference.
				textBoxElement = new TextBox(textBoxText, element.getServerID());
				addAction = addElementUM(textBoxElement);
			}
		}
		return addAction;
	}
	
	public IAction editSelectedTextBox(String textBoxText){
		ActionModifyElement editTextBox = null;
		if(!textBoxText.trim().isEmpty()){
			IElement selectedElement = elements.getSelectedElement();
			if (selectedElement instanceof TextBox){
				log.debug(Logging.MODEL, "Edited currently selected text box ({})", textBoxText);
				// In-place edit pattern: copy before, mutate the live element, copy after, then
				// record the pair without executing it. Notification is explicit because no redo
				// runs.
				IElement oldElement = ElementUtils.getDeepCopyOfElement(selectedElement);
				
				TextBox textBox = (TextBox) selectedElement;
				textBox.setText(textBoxText);
				IElement newElement = ElementUtils.getDeepCopyOfElement(textBox);
				editTextBox = new ActionModifyElement(oldElement, newElement);
				undoManager.addAction(editTextBox);
				// Also discards any pending gesture snapshot.
				tempOldElement = null;
				notifyElements();
			}
		}
		return editTextBox;
	}
	
	public IAction hideSelectedTextBox(boolean hide){
		ActionModifyElement hideTextBox = null;
		IElement selectedElement = elements.getSelectedElement();
		// Records an action only when the hidden flag actually changes, so repeated hide or show
		// requests add no empty undo steps.
		if (selectedElement instanceof TextBox && ((TextBox) selectedElement).isHidden() != hide){
			log.debug(Logging.MODEL, "Selected text box hidden property set to {}", hide);
			IElement oldElement = ElementUtils.getDeepCopyOfElement(selectedElement);
			
			TextBox textBox = (TextBox) selectedElement;
			textBox.hide(hide);
			
			IElement newElement = ElementUtils.getDeepCopyOfElement(textBox);
			hideTextBox = new ActionModifyElement(oldElement, newElement);
			undoManager.addAction(hideTextBox);
			tempOldElement = null;
			notifyElements();
		}
		
		return hideTextBox;
	}
	
	public IAction addTextField(String textFieldText, float x, float y){
		IAction textFieldAction = null;
		if (!textFieldText.trim().isEmpty()){
			// Free text fields take the configured text paint from the shared paint library.
			PaintJ configuredPaint = PaintLibrary.getLibrary().getTextElementPaint();
			IElement textFieldElement = new TextField(textFieldText, x, y, configuredPaint);
			log.debug(Logging.MODEL, "Added a textfield to the sketch (ID: {})", textFieldElement.getServerID());
			textFieldAction = addElementUM(textFieldElement);
		}
		return textFieldAction;
	}
	
	public IAction editSelectedTextField(String textFieldText){
		ActionModifyElement editTextField = null;
		if(!textFieldText.trim().isEmpty()){
			IElement selectedElement = elements.getSelectedElement();
			if (selectedElement instanceof TextField){
				log.debug(Logging.MODEL, "Edited a freefloat text field ({})", textFieldText);
				IElement oldElement = ElementUtils.getDeepCopyOfElement(selectedElement);
				TextField textfield = (TextField) selectedElement;
				textfield.setText(textFieldText);
				IElement newElement = ElementUtils.getDeepCopyOfElement(textfield);
				editTextField = new ActionModifyElement(oldElement, newElement);
				undoManager.addAction(editTextField);
				tempOldElement = null;
				notifyElements();
			}
		}
		return editTextField;
	}

	public IAction createElementFromTypeLibrary(InputValuesElement inputElement) {    
	    ITypableElement newElement = null;
	    // The first library element of the named type serves as the template; for a type absent
	    // from the library nothing is created and null is returned.
	    ITypableElement representativeElement = typeLibrary.getFirstElementOfType(inputElement.getTypeName());
	    if(representativeElement != null){
	    	newElement = elements.createElementFromTypeLibrary(inputElement, representativeElement);
	    }
	    IAction addAction = null;
		if (newElement!=null) {
			log.debug(Logging.MODEL, "Adding a new element from type library to the sketch (ID: {})", newElement.getServerID());
			addAction = addElementUM(newElement);
		}
		return addAction;
	}	
	
	/**
	 * Applies every proposal marked as chosen. Each one is executed and recorded separately, so
	 * with several chosen proposals only the last action is returned.
	 */
	public IAction changeSymbolTypeAfterSketchRecognition(TypeProposals typeProposals){
		IAction addTypeAction = null;
		for (Proposal p : typeProposals.getTypeProposals()) {
			if(p.isChosen()){
				log.debug(Logging.MODEL, "Used sketchRecog to define a symbol to {}", p.getType());

				// Selection is released before the selected symbol is replaced or retyped.
				elements.releaseSelectedElement();
				Symbol selectedElement = typeProposals.getSymbol();
				Symbol librarySymbol = new Symbol(selectedElement);
				// The library copy is shifted so its origin becomes (0,0); an origin at (40,25) is
				// moved by (-40,-25).
				librarySymbol.move(-librarySymbol.getOrigin().x,
						-librarySymbol.getOrigin().y);
				librarySymbol.setType(p.getType());
				// With the replace option on, the sketched symbol is swapped for a copy of the
				// first library symbol of that type; otherwise the sketched symbol simply gets the
				// type.
				if (Options.get().getReplace()) {
					IElement oldElement = ElementUtils
							.getDeepCopyOfElement(selectedElement);

					Symbol symbol = new Symbol((Symbol) typeLibrary.getSymbols(
							p.getType()).get(0));
					// Centers the library shape on the sketched one: for a sketched center at
					// (120,80) and a 40x20 library symbol whose origin is (0,0), the move is by
					// (100,70), which puts its center at (120,80).
					symbol.move(
							selectedElement.getBoundaries().centerX()
									- (symbol.getBoundaries().width() / 2),
							selectedElement.getBoundaries().centerY()
									- (symbol.getBoundaries().height() / 2));
					symbol.setType(p.getType());
					IElement newElement = ElementUtils
							.getDeepCopyOfElement(symbol);

					ActionModifyElement modAction = new ActionModifyElement(
							oldElement, newElement);
					// The element change is wrapped in a combined action so the type addition and
					// the element change form a single undo step.
					ActionCombined modElements = new ActionCombined(modAction);
					addTypeAction = new ActionAddType(p.getType(),
							librarySymbol, modElements);
				} else {
					IElement oldElement = ElementUtils
							.getDeepCopyOfElement(selectedElement);
					selectedElement.setType(p.getType());
					IElement newElement = ElementUtils
							.getDeepCopyOfElement(selectedElement);

					ActionModifyElement modAction = new ActionModifyElement(
							oldElement, newElement);
					ActionCombined modElements = new ActionCombined(modAction);

					addTypeAction = new ActionAddType(p.getType(),
							librarySymbol, modElements);
				}
				executeActionAndAddToUndoManager(addTypeAction);
				this.notifyElements();
			}
		}
		return addTypeAction;
	}	
	
	/**
	 * Deletes the selected element together with its associated links and any text boxes whose
	 * parent is that element, all in one undoable combined action. Links and text boxes are listed
	 * before the element itself. Returns null when nothing is selected.
	 */
	public IAction deleteSelectedElement() {
        IElement selectedEl = elements.getSelectedElement();
        if (selectedEl != null) {
            IAction delAction = new ActionDeleteElement(selectedEl);
            
            List<IAction> deleteActions = new LinkedList<IAction>();
            List<IElement> links = elements.getAssociatedLinks(selectedEl);
            for(IElement e : links){
            	deleteActions.add(new ActionDeleteElement(e));
            }
            List<TextBox> allTextBoxes = elements.getTextBoxes();
			for(TextBox tb : allTextBoxes){
				// Every text box in the sketch is scanned, matching on the parent server ID.
				if(tb.getParent().equals(selectedEl.getServerID()))
					deleteActions.add(new ActionDeleteElement(tb));
			}
            deleteActions.add(delAction);
            ActionCombined combined = new ActionCombined(deleteActions);                      
            executeActionAndAddToUndoManager(combined);
            return combined;
        }

        return null;
    }
	
	/**
	 * The selected element must be a Link, because the cast below fails for any other kind. The
	 * appearance is changed in place and only the before/after pair is recorded.
	 */
	public IAction editSelectedLink(LinkAppearance linkAppearance) {
        ActionModifyElement modifyAction = null;

        IElement selectedElement = elements.getSelectedElement();
        if (selectedElement != null) {
            log.debug(Logging.MODEL, "Edited the appearance of link {} to {}/{}/{}",
            		selectedElement.getServerID(), linkAppearance.getStartArrow(), linkAppearance.getLine(), linkAppearance.getEndArrow());
            
            IElement oldElement = ElementUtils.getDeepCopyOfElement(selectedElement);

            Link link = (Link) selectedElement;
            link.setAppearance(linkAppearance);

            IElement newElement = ElementUtils.getDeepCopyOfElement(link);
            modifyAction = new ActionModifyElement(oldElement, newElement);
            undoManager.addAction(modifyAction);
            tempOldElement = null;
        }

        return modifyAction;
    }
	
	public boolean scaleSelectedElement(PointJ point) {
		// Passes the running factors to the container and keeps its returned pair for the next
		// step of the same gesture.
		tempElementScaleFactor = elements.scaleCurrentElement(point, tempElementScaleFactor[0], tempElementScaleFactor[1]);
		return true;	
	}
	
	/**
	 * Looks for a second element at (x,y) to merge with the given node. If none is found, the
	 * selection is released and null is returned; otherwise the merge runs as one undoable step.
	 */
	public IAction mergeElement(float x, float y, IMergableElement node){
		IMergableElement nodeToMerge = elements.getSecondElementToMerge(x, y, node);
		
		IAction mergeAction = null;
		if(nodeToMerge != null){
			log.debug(Logging.MODEL, "Merging two elements: {} and {})", node.getServerID(), nodeToMerge.getServerID());
			mergeAction = getMergeAction(node, nodeToMerge);
			executeActionAndAddToUndoManager(mergeAction);
		}
		else
			elements.releaseSelectedElement();
		
		return mergeAction;
	}
	
	/**
	 * The merged element is built first. The combined action then deletes both originals, adds the
	 * merged element and appends the text box and link changes, so one undo reverses the whole
	 * merge. The merged result must be text-boxable for the cast below to succeed.
	 */
	private IAction getMergeAction(IMergableElement firstElement, IMergableElement secondElement) {
		
		IElement symbol = firstElement.merge(secondElement);
		
		LinkedList<IAction> actions = new LinkedList<IAction>();
		actions.add(new ActionDeleteElement(firstElement));
		actions.add(new ActionDeleteElement(secondElement));
		actions.add(new ActionAddElement(symbol));
		
		actions = updateTextBoxesAffectedByMerge(firstElement, secondElement, (ITextBoxableElement) symbol, actions);	
		actions = updateLinksAffectedByMerge(firstElement, secondElement, symbol, actions);
		return new ActionCombined(actions);
	}

	

	/**
	 * Rewires the links touching either merged element. A link between the two is dropped, since
	 * it would connect the merged element to itself. A link from either one becomes a link from
	 * the merged element to the same target, and a link to either one becomes a link from the same
	 * source to the merged element. New links are appended after all deletions.
	 */
	private LinkedList<IAction> updateLinksAffectedByMerge(IMergableElement firstElement, IMergableElement secondElement, 
			IElement symbol, LinkedList<IAction> actions) {
		List<Link> newLinks = new LinkedList<Link>();
		List<Link> oldLinks = elements.getLinks(firstElement, secondElement);
		
		for(Link link : oldLinks){
			// For merged elements A and B: A→B or B→A is deleted, A→C becomes M→C, and C→B becomes
			// C→M.
			if((link.getFrom().equals(firstElement.getServerID()) && link.getTo().equals(secondElement.getServerID())) ||
					(link.getFrom().equals(secondElement.getServerID()) && link.getTo().equals(firstElement.getServerID()))){
				actions.add(new ActionDeleteElement(link));
			} else if(link.getFrom().equals(firstElement.getServerID()) || 
					link.getFrom().equals(secondElement.getServerID())){
				Link newLink = new Link(symbol.getServerID(), link.getTo());
				newLinks.add(newLink);
				actions.add(new ActionDeleteElement(link));		
			} else if(link.getTo().equals(firstElement.getServerID()) || 
					link.getTo().equals(secondElement.getServerID())){
				Link newLink = new Link(link.getFrom(), symbol.getServerID());
				newLinks.add(newLink);
				actions.add(new ActionDeleteElement(link));		
			}		
		}
		for(Link newLink : newLinks){
			actions.add(new ActionAddElement(newLink));
		}
		return actions;
	}

	/**
	 * Re-parents the text boxes of both elements onto the merged element, stacking them vertically
	 * and keeping each one's text color. With heights 12 and 15, the new boxes sit at y offsets 0
	 * and 12, and the running offset ends at 27.
	 */
	private LinkedList<IAction> updateTextBoxesAffectedByMerge(IElement firstElement, IElement secondElement,
			ITextBoxableElement symbol, LinkedList<IAction> actions) {
		List<TextBox> textBoxes = elements.getTextBoxes(firstElement, secondElement);
		float heightOffset = 0;
		if(textBoxes != null && !textBoxes.isEmpty()){
			for(TextBox tb : textBoxes){
				TextBox newTextBox = new TextBox(tb.getText(), symbol.getServerID(), new PointJ(0, heightOffset));
				newTextBox.setTextColor(tb.getTextColor());			
				heightOffset += newTextBox.getHeight();
				actions.add(new ActionAddElement(newTextBox));
				actions.add(new ActionDeleteElement(tb));
			}
			
			return actions;
		}
		else
			return actions;
	}

	/**
	 * Adds to the library directly, with no undo entry; the element is made visible before it is
	 * stored.
	 */
	public void addType(ITypableElement newSymbol, String newType) {
		newSymbol.setVisible(true);
		typeLibrary.addType(newType, newSymbol);
	}

	public void removeExampleOfTypeFromLibraryByID(UUID id, String type) {
		typeLibrary.removeTypeRepresentativeByUUID(id, type);
	}

	/**
	 * Resolves each UUID to its sketch element before delegating; an ID with no match contributes
	 * a null entry. Observers are refreshed afterwards.
	 */
	public void deleteTypeWithDependencies(String type,	List<ITypableElement> removedSymbols, List<UUID> uuids) {
		List<ITypableElement> removedElements = new LinkedList<ITypableElement>();
		for(UUID id: uuids){
			ITypableElement element = (ITypableElement)getElementByServerId(id);
			removedElements.add(element);
		}
		
		typeLibrary.deleteTypeWithDependencies(type, removedSymbols, removedElements);
		this.notifyElements();
	}
	
	/**
	 * Mirror of the delete: resolves the IDs to elements, inserts the type with its dependencies,
	 * then refreshes observers.
	 */
	public void insertTypeWithDependencies(String type,	List<ITypableElement> addedElements, List<UUID> uuids) {
		List<ITypableElement> insertedElements = new LinkedList<ITypableElement>();
		for(UUID id: uuids){
			ITypableElement element = (ITypableElement)getElementByServerId(id);
			insertedElements.add(element);
		}
		
		typeLibrary.insertTypeWithDependencies(type, addedElements, insertedElements);
		this.notifyElements();
	}

	/**
	 * Assigns a type to the selected element and records it, together with a normalized library
	 * copy, as one ActionAddType. The type name is compared case-insensitively, so renaming to the
	 * same name does nothing. Names already used by the other category (symbol types for links,
	 * link types for other elements) produce an error dialog instead.
	 */
	public IAction setTypeForSelectedElement(String typeName){
		ActionAddType addTypeAction = null;

		IElement selectedElement = elements.getSelectedElement();
		if(selectedElement != null && selectedElement instanceof ITypableElement){
			ITypableElement selectedTypableElement = (ITypableElement)selectedElement;
			String currentType = selectedTypableElement.getType();
			if (currentType.compareToIgnoreCase(typeName) != 0) {

				if (selectedTypableElement instanceof Link) {
					if (typeLibrary.containsSymbolType(typeName)) {
						MessageManager.publishMessage(new UserMessage(
								UserMessage.MessageContent.ERR_SYMBOL_TYPE_NAME_EXISTS,
								UserMessage.MessageType.ERROR,
								UserMessage.MessageDisplayType.DIALOG));
					} else {
						Link selectedLink = (Link) selectedTypableElement;
						ITypableElement librarySymbol = new Link(selectedLink);
						librarySymbol.setType(typeName);
						librarySymbol.move(-librarySymbol.getOrigin().x,
								-librarySymbol.getOrigin().y);
						IElement oldElement = ElementUtils
								.getDeepCopyOfElement(selectedLink);
						selectedLink.setType(typeName);

						// A link taking an existing link type adopts the appearance of that type's
						// first library link.
						if (typeLibrary.containsLinkType(typeName)) {
							selectedLink.setAppearance(((Link) typeLibrary
									.getFirstElementOfType(typeName))
									.getAppearance());
						}

						IElement newElement = ElementUtils
								.getDeepCopyOfElement(selectedLink);
						ActionModifyElement modAction = new ActionModifyElement(
								oldElement, newElement);
						ActionCombined modElements = new ActionCombined(
								modAction);

						addTypeAction = new ActionAddType(typeName,
								librarySymbol, modElements);

						executeActionAndAddToUndoManager(addTypeAction);
					}
				}
				else {
					if (typeLibrary.containsLinkType(typeName)) {
						MessageManager.publishMessage(new UserMessage(
								UserMessage.MessageContent.ERR_LINK_SAME_TYPE_NAME_EXISTS,
								UserMessage.MessageType.ERROR,
								UserMessage.MessageDisplayType.DIALOG));
	
					} else if (selectedTypableElement.getType().isEmpty()) {
						ITypableElement librarySymbol = null;
						if(selectedTypableElement instanceof Symbol)
							librarySymbol = new Symbol((Symbol)selectedTypableElement);
						else if(selectedTypableElement instanceof Picture)
							librarySymbol = new Picture((Picture)selectedTypableElement);
						librarySymbol.setType(typeName);
						librarySymbol.move(-librarySymbol.getOrigin().x,
								-librarySymbol.getOrigin().y);
	
						IElement oldElement = ElementUtils
								.getDeepCopyOfElement(selectedTypableElement);
						selectedTypableElement.setType(typeName);
						IElement newElement = ElementUtils
								.getDeepCopyOfElement(selectedTypableElement);
						ActionModifyElement modAction = new ActionModifyElement(
								oldElement, newElement);
						ActionCombined modElements = new ActionCombined(
								modAction);
	
						addTypeAction = new ActionAddType(typeName,
								librarySymbol, modElements);
	
						executeActionAndAddToUndoManager(addTypeAction);
	
						log.debug(Logging.MODEL, "Adding Type {} to symbol {}", typeName,
								selectedTypableElement.getServerID());
					} else {
						log.debug(
								Logging.MODEL,
								"Adding Type {} to a symbol was requested, but symbol has a type already",
								typeName);
					}
				}
			}
		}
		
		return addTypeAction;
	}
	
	/**
	 * The library representatives and the IDs of sketch elements of that type are captured into
	 * the action before it runs, so the action holds everything the deletion removes.
	 */
	public IAction deleteTypeWithUndo(String typeName) {
		List<ITypableElement> typeRepresentativeElements = typeLibrary.getElements(typeName);
		List<UUID> sketchElementsWithType = elements.getElementsWithType(typeName);
		
		IAction deleteAction = new ActionDeleteType(typeName, typeRepresentativeElements, sketchElementsWithType);
		this.executeActionAndAddToUndoManager(deleteAction);

		log.debug(Logging.MODEL, "Deleting type {} from sketch",
				typeName);
		return deleteAction;
	}
	
	/** 
	 * Tests if we're allowed to change the type of the selected element to 
	 * newTypeName. This is false if trying to "change the type" but enter 
	 * the current type.
	 * @param newTypeName the new type with take shape.
	 * 
	 * @return if we're allowed to use that type name.
	 */
	public boolean verifyTypeValidity(String newTypeName) {
		// The new name is trimmed but the current type is not, and the comparison ignores case, so
		// " actor " against a current type "Actor" yields false. With no selection or a
		// non-typable selection the result is true; newTypeName must be non-null.
		boolean theNameIsFreeToUse = true;
		IElement selectedElement = elements.getSelectedElement();
		if(selectedElement instanceof ITypableElement) {
	    	ITypableElement selectedTypableElement = (ITypableElement)selectedElement;
	    	String currentType = selectedTypableElement.getType();
	    	if (currentType.compareToIgnoreCase(newTypeName.trim()) == 0) {
	    		theNameIsFreeToUse = false;
	    	}
	    }
		return theNameIsFreeToUse;
	}

}
