/*
 * Turns integer-coded UI messages into changes to the sketch model, its type library and its
 * metamodel. Touch events go to the current InputState, which returns the state to continue with.
 * Mode messages replace that state outright. Most editing messages build an undo Action, apply it
 * at once with redo on the model, and then register it with the UndoManager, so history only ever
 * holds actions that have already been executed. Besides the state, the controller keeps the
 * factors sx and sy across a scale gesture, so MESSAGE_SCALE_START must come before the MOVE and
 * STOP messages of that gesture.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import ch.uzh.ifi.rerg.flexisketch.Configurations;
import ch.uzh.ifi.rerg.flexisketch.MainActivity;
import ch.uzh.ifi.rerg.flexisketch.Options;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.AbstractRectangleInput;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.AnnotationState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.InputState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.MergeState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.PictureCopyState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.ScrollingState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.SelectState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.SketchState;
import ch.uzh.ifi.rerg.flexisketch.controllers.states.ZoomingState;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.Action;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteMMLink;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteMMSymbol;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionEditLink;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionNameAnnotation;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionScaleElement;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionSetSimilarLinkTypes;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.ActionSetType;
import ch.uzh.ifi.rerg.flexisketch.controllers.undo.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.util.FileManager;
import ch.uzh.ifi.rerg.flexisketch.metamodels.IMMNode;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMDisplayer;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMElements;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLink;
import ch.uzh.ifi.rerg.flexisketch.metamodels.MMLinkConnection;
import ch.uzh.ifi.rerg.flexisketch.metamodels.Metamodel;
import ch.uzh.ifi.rerg.flexisketch.models.GlobalData;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.models.elements.linkAppearances.LinkAppearance;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.Proposal;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.models.elements.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.utils.InputValuesSymbol;
import ch.uzh.ifi.rerg.flexisketch.utils.StorageHelper;
import ch.uzh.ifi.rerg.flexisketch.utils.UserLogging;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Central handler for events that modify the model.
 */
public class InputController {
    
    /**
     * Message codes accepted by handleMessage; the three input-action codes expect a PointF as
     * data and are passed to the current state's down, move and up methods.
     */
    public static final int MESSAGE_EDITOR_INPUT_ACTION_DOWN = 0;

    public static final int MESSAGE_EDITOR_INPUT_ACTION_MOVE = 1;

    public static final int MESSAGE_EDITOR_INPUT_ACTION_UP = 2;

    /**
     * Enabling scrolling switches to a ScrollingState, and disabling it returns to a fresh
     * SelectState; any state that was active before is not restored.
     */
    public static final int MESSAGE_SCROLLING_ENABLED = 3;

    public static final int MESSAGE_SCROLLING_DISABLED = 4;

    /**
     * Needs no data; acts on the model's currently selected element.
     */
    public static final int MESSAGE_DELETE_SELECTED_ELEMENT = 5;

    /**
     * Data is the new name String for the selected element, which is cast to Annotation.
     */
    public static final int MESSAGE_SET_NAME = 8;

    /**
     * Both zoom codes expect the ScaleGestureDetector of the pinch as data, and use its focus
     * point as the zoom centre.
     */
    public static final int MESSAGE_ZOOM_IN = 9;

    public static final int MESSAGE_ZOOM_OUT = 10;

    /**
     * Data is the type name String to assign to the selected typeable element.
     */
    public static final int MESSAGE_ADD_TYPE = 11;

    /**
     * Clearing all also wipes the type library and the metamodel, while clearing the editor keeps
     * both.
     */
    public static final int MESSAGE_CLEAR_ALL = 12;
    
    public static final int MESSAGE_CLEAR_EDITOR = 13;
    
    /**
     * Data is an InputValuesSymbol holding the type name and the drop position.
     */
    public static final int MESSAGE_INSERT_TYPE = 14;

    /**
     * Data is a TypeProposals object whose chosen proposals are applied to its symbol.
     */
    public static final int MESSAGE_CHANGE_TYPE = 15;
    
    /**
     * Data is the type name String to remove from the library.
     */
    public static final int MESSAGE_DELETE_TYPE = 16;

    public static final int MESSAGE_MERGE_ENABLED = 17;

    public static final int MESSAGE_MERGE_DISABLED = 18;

    /**
     * Data is the new LinkAppearance for the selected link.
     */
    public static final int MESSAGE_EDIT_LINK = 19;

    /**
     * Text-box and text-field codes take the text String as data.
     */
    public static final int MESSAGE_ADD_TEXTBOX = 20;

    public static final int MESSAGE_EDIT_TEXTBOX = 21;

    public static final int MESSAGE_ADD_TEXTFIELD = 22;

    public static final int MESSAGE_EDIT_TEXTFIELD = 23;

    /**
     * A scale gesture sends START, then any number of MOVE messages carrying a PointF size delta,
     * then STOP, which records the accumulated factors.
     */
    public static final int MESSAGE_SCALE_START = 24;
    
    public static final int MESSAGE_SCALE_MOVE = 25;

    public static final int MESSAGE_SCALE_STOP = 26;

    public static final int MESSAGE_SCALE_PICTURE_START = 27;

    public static final int MESSAGE_SCALE_PICTURE_MOVE = 28;

    public static final int MESSAGE_SCALE_PICTURE_STOP = 29;

    /**
     * Annotate mode opens an AnnotationState on the selected element; disabling it goes back to
     * SelectState.
     */
    public static final int MESSAGE_ANNOTATE_ENABLED = 32;

    public static final int MESSAGE_ANNOTATE_DISABLED = 33;

    /**
     * Starts a PictureCopyState on the selected element, which must be a Picture.
     */
    public static final int MESSAGE_COPY_PICTURE = 34;

    /**
     * Data is a Boolean hide flag for the selected text box.
     */
    public static final int MESSAGE_HIDE_TEXTBOX = 35;

    /**
     * The metamodel codes need no data and delegate straight to Metamodel and MMDisplayer.
     */
    public static final int MESSAGE_DROP_CHANGES = 36;

    public static final int MESSAGE_UPDATE_METAMODEL = 37;

    public static final int MESSAGE_SHOW_MM = 38;
    
    /**
     * Contains the current state for the input events.
     */
    private InputState inputState = new SelectState();

    /**
     * Accumulated scale factors of the current scaling gesture.
     */
    private float sx = 0, sy = 0;

    /**
     * Every transition notifies the model's observers with the model itself, even when the new
     * state is the same object, so views refresh after each touch event.
     */
    public void setInputState(InputState newInputState){
        inputState = newInputState;
        Elements.getModel().notifyObservers(Elements.getModel());
    }

    /**
     * Returns the live state object, not a copy.
     */
    public InputState getInputState() {
        return inputState;
    }

    /**
     * Casts data to the type each code expects without checking it, so data of the wrong type
     * throws ClassCastException. Returns false only for codes that no case matches.
     */
    public boolean handleMessage(int message, Object data) {
        // Stays true for every handled code, including cases that return early without changing
        // anything.
        boolean consumed = true;
        // let the model/undo history handle the event
        switch (message) {
            // send input event to current state
            case MESSAGE_EDITOR_INPUT_ACTION_DOWN: {
                // The state methods return the state to continue with, so one gesture can hand
                // control to another mode between DOWN and UP.
                setInputState(inputState.down(((PointF) data).x, ((PointF) data).y));
                break;
            }
            case MESSAGE_EDITOR_INPUT_ACTION_MOVE: {
                setInputState(inputState.move(((PointF) data).x, ((PointF) data).y));
                break;
            }
            case MESSAGE_EDITOR_INPUT_ACTION_UP: {
                setInputState(inputState.up(((PointF) data).x, ((PointF) data).y));
                break;
            }
            // change to scrolling state
            case MESSAGE_SCROLLING_ENABLED: {
                setInputState(new ScrollingState());
                break;
            }
            case MESSAGE_SCROLLING_DISABLED: {
                setInputState(new SelectState());
                break;
            }
            // delete selected element
            case MESSAGE_DELETE_SELECTED_ELEMENT: {
                // Deleting a Symbol or Picture also deletes every Link attached to it, and all of
                // these steps are undone together.
                IElement deleteElement = Elements.getModel().getSelectedElement();
                Action deleteAction = new ActionDeleteElement(deleteElement);
                List<Action> actions = new LinkedList<Action>();
                //if a symbol or picture is deleted remove all associated links.
                if(deleteElement instanceof Symbol || deleteElement instanceof Picture){
                    List<IElement> elements = Elements.getModel().getElements();
                    // The list is scanned from the end, so the collected link deletions are
                    // ordered from the last element in the model to the first.
                    for (int i = elements.size()-1; i >= 0; i--) {
                        if(elements.get(i) instanceof Link) {
                            if(((Link) elements.get(i)).getFirstSymbol() == deleteElement || ((Link) elements.get(i)).getSecondSymbol() == deleteElement){
                                actions.add(new ActionDeleteElement(elements.get(i)));
                            }
                        }
                    }
                }
                // The array gets one slot more than the number of links, and the element's own
                // deletion fills that last slot. With two attached links it becomes [link, link,
                // element], so the links are removed before their endpoint.
                Action[] linkActions = null;
                if(actions.size() > 0){
                    linkActions = new Action[actions.size()+1];
                    for(int i = 0; i < actions.size(); i++){
                        linkActions[i] = actions.get(i);
                    }
                }
                if(linkActions != null){
                    linkActions[linkActions.length-1] = deleteAction;
                    Action deleteLinksAction = new ActionCombined(linkActions);
                    // Applied first and then recorded, so a single undo restores the element
                    // together with all of its links.
                    deleteLinksAction.redo(Elements.getModel());
                    UndoManager.getManager().addAction(deleteLinksAction);
                    // Both branches return to SelectState, so the deleted element is no longer
                    // held by a selection state.
                    setInputState(new SelectState());
                } else {
                    deleteAction.redo(Elements.getModel());
                    UndoManager.getManager().addAction(deleteAction);
                    setInputState(new SelectState());
                }
                break;
            }
            // set the name for the selected annotation
            case MESSAGE_SET_NAME: {
                // logging
                UserLogging.s("Named an Annotation" + " (" + ((String) data) + ")");
                // Applies the rename and records it as its own undo entry.
                Action setNameAction = new ActionNameAnnotation((Annotation) Elements.getModel().getSelectedElement(), (String) data);
                setNameAction.redo(Elements.getModel());
                UndoManager.getManager().addAction(setNameAction);
                break;
            }
            // disallow the zooming for rectangle selection
            case MESSAGE_ZOOM_IN: {
                // Pinch zoom is ignored during rectangle input, and the message still counts as
                // consumed.
                if (inputState instanceof AbstractRectangleInput) break;
                ScaleGestureDetector detector = (ScaleGestureDetector) data;
                // ZoomingState wraps the previous state. A sketch in progress is not kept, and a
                // fresh SelectState is wrapped instead.
                setInputState(new ZoomingState(inputState instanceof SketchState ? new SelectState() : inputState));
                // The state switches even at the zoom limit; only the scaling itself is skipped
                // once the global scale factor reaches LIMIT_ZOOM_IN.
                if (GlobalData.get().getScaleFactor() < Configurations.LIMIT_ZOOM_IN) {
                    Elements.getModel().scaleAll(Configurations.FACTOR_ZOOM_IN);
                    // The shift is focus·(1 − f), which keeps the gesture focus fixed for a
                    // scaling about the origin. With f = 2 and focusX = 100 the shift is −100, so
                    // x = 100 maps to 200 − 100 = 100 and x = 150 maps to 300 − 100 = 200.
                    Elements.getModel().moveAll(detector.getFocusX() - detector.getFocusX()*Configurations.FACTOR_ZOOM_IN, detector.getFocusY() - detector.getFocusY()*Configurations.FACTOR_ZOOM_IN);
                }
                break;
            }
            case MESSAGE_ZOOM_OUT: {
                if (inputState instanceof AbstractRectangleInput) break;
                ScaleGestureDetector detector = (ScaleGestureDetector) data;
                // Same state handling as zoom in, written as an if/else instead of a conditional
                // expression.
                if (inputState instanceof SketchState) {
                    setInputState(new ZoomingState(new SelectState()));
                } else {
                    setInputState( new ZoomingState(inputState));
                }
                // Zooming out stops once the global scale factor is no longer above
                // LIMIT_ZOOM_OUT.
                if (GlobalData.get().getScaleFactor() > Configurations.LIMIT_ZOOM_OUT) {
                    Elements.getModel().scaleAll(Configurations.FACTOR_ZOOM_OUT);
                    Elements.getModel().moveAll(detector.getFocusX() - detector.getFocusX()*Configurations.FACTOR_ZOOM_OUT, detector.getFocusY() - detector.getFocusY()*Configurations.FACTOR_ZOOM_OUT);
                }
                break;
            }
            // adds a type of type <data> for the symbol in editor
            case MESSAGE_ADD_TYPE: {
                // A selection that is not typeable, including no selection, leaves everything
                // unchanged.
                if (Elements.getModel().getSelectedElement() instanceof  IElement.TypeableElement) {
                    IElement.TypeableElement elementType = (IElement.TypeableElement) Elements.getModel().getSelectedElement();
                    // for a link appearance
                    if(elementType instanceof Link) {
                        // Logs the link's start arrow, line and end arrow, the triple that defines
                        // its appearance.
                        UserLogging.m("Added Type '" + ((String) data) + "' to a link " + ((Link) elementType).getAppearance().getStartArrow() + "/" + ((Link) elementType).getAppearance().getLine() + "/" + ((Link) elementType).getAppearance().getEndArrow());
                        // not allowed to use the same type for two appearances
                        if (TypeLibrary.getLibrary().containsLinkType((String) data)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                            builder.setTitle("This link type already exists!");
                            builder.setMessage("Please delete the link type first, if you want to re-assign it.");
                            // The OK listener is empty, and the button only dismisses the dialog.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                            UserLogging.a("Adding Type failed: another appearance with same type exists");
                        } else {
                            LinkAppearance appearance = ((Link) elementType).getAppearance();
                            // The library may already map this exact appearance to a different
                            // type name, which is then replaced.
                            String linkTypeWithSameAppearance = TypeLibrary.getLibrary().getLinkTypeWithAppearance(appearance);
                            /* If there is already a type with the same link appearance delete the whole type.
                             * This has only to be done if there is a type already, otherwise we just add the new type and do
                             * not need to delete the old one. */
                            if (linkTypeWithSameAppearance != null) {
                               MMLink mmLink = MMElements.getMetaModel().getLink(linkTypeWithSameAppearance);
                               Action deleteTypeAction = new ActionDeleteType(linkTypeWithSameAppearance, TypeLibrary.getLibrary().getElements(linkTypeWithSameAppearance), Elements.getModel().getElementsWithType(linkTypeWithSameAppearance));
                                if (mmLink != null) {
                                    Action deleteMMElementAction = new ActionDeleteMMLink(mmLink);
                                    Action action = new ActionCombined(deleteTypeAction, deleteMMElementAction);
                                    action.redo(Elements.getModel());
                                    UndoManager.getManager().addAction(action);
                                } else {
                                    deleteTypeAction.redo(Elements.getModel());
                                    UndoManager.getManager().addAction(deleteTypeAction);
                                }
                            }
                            // The selected link itself receives the type, while a copy of it
                            // becomes the type's template.
                            Link originalData = (Link) Elements.getModel().getSelectedElement();
                            Link newAppearance = new Link((Link) elementType);
                            newAppearance.setType((String) data);
                            // Moving by the negated origin puts the template at (0,0), the same
                            // normalisation used for symbol and picture templates.
                            newAppearance.move(-newAppearance.getOrigin().x, -newAppearance.getOrigin().y);
                            // create the two actions that need to be executed
                            Action addTypeAction = new ActionAddType((String) data, newAppearance);
                            // ActionSetSimilarLinkTypes is given the original link rather than the
                            // template.
                            Action setTypeAction = new ActionSetSimilarLinkTypes((String) data, originalData);
                            // combine the actions and do the redo
                            Action action = new ActionCombined(addTypeAction, setTypeAction);
                            action.redo(Elements.getModel());
                            UndoManager.getManager().addAction(action);
                        }
                    } else {
                        // for a symbol appearance
                        UserLogging.m("Added Type '" + ((String) data) + "' to a symbol ");
                        // we save as symbol appearance the current selected element
                        if (elementType.getType().isEmpty()) {
                            IElement.TypeableElement symbolElement;
                            IElement.TypeableElement typeableElement;
                            // Only Symbol and Picture are copied; any other typeable kind ends
                            // handleMessage at once and returns true.
                            if (elementType instanceof Symbol) {
                                symbolElement = (Symbol) Elements.getModel().getSelectedElement();
                                typeableElement = new Symbol((Symbol) symbolElement);
                            } else if (elementType instanceof Picture) {
                                symbolElement = (Picture) Elements.getModel().getSelectedElement();
                                // The picture copy is built with the source's boundaries.
                                typeableElement = new Picture((Picture) symbolElement, symbolElement.getBoundaries());
                            } else return true;
                            typeableElement.setType((String) data);
                            // The template is shifted so that its origin sits at (0,0) before it
                            // is stored.
                            typeableElement.move(-typeableElement.getOrigin().x, -typeableElement.getOrigin().y);
                            // create the two actions that need to be executed
                            Action addTypeAction = new ActionAddType((String) data, typeableElement);
                            Action setTypeAction = new ActionSetType((String) data, symbolElement);
                            // combine the actions and do the redo
                            Action action = new ActionCombined(addTypeAction, setTypeAction);
                            action.redo(Elements.getModel());
                            UndoManager.getManager().addAction(action);
                        }
                    }
                }
                break;
            }
            // clear all data
            case MESSAGE_CLEAR_ALL: {
                // reset state, clear library, clear model, reset global data, delete all stored states files!!
                setInputState(new SelectState());
                // The undo history is cleared along with the model, the library and the metamodel,
                // so no recorded action outlives the data it acts on.
                UndoManager.getManager().clear();
                Elements.getModel().clear();
                TypeLibrary.getLibrary().clear();
                Metamodel.deleteMetamodel();
                GlobalData.get().reset();
                // Recursively deletes the "state" folder under the app's external files directory.
                StorageHelper.deleteFolderRecursive(new File(MainActivity.getContext().getExternalFilesDir(null), "state"));
                break;
            }
            // clear only the current editor
            case MESSAGE_CLEAR_EDITOR: {
                // reset state, clear model, reset global data, delete the stored states files
                setInputState(new SelectState());
                // Unlike clearing all, this keeps the type library and the metamodel, and so the
                // files of the library's picture types.
                UndoManager.getManager().clear();
                Elements.getModel().clear();
                GlobalData.get().reset();
                // The library's pictures are passed in with the folder to delete.
                FileManager.deleteFolderRecursive(new File(MainActivity.getContext().getExternalFilesDir(null), "state"), TypeLibrary.getLibrary().getPictures());
                break;
            }
            // d&d for symbol, insert an element
            case MESSAGE_INSERT_TYPE: {
                InputValuesSymbol valuesSymbol = (InputValuesSymbol) data;
                // The first template registered under the type name is used, with link templates
                // as the fallback when the symbol lookup gives null.
                IElement.TypeableElement symbol = TypeLibrary.getLibrary().getSymbols(valuesSymbol.getTypeName()).get(0);
                if (symbol == null) {
                    symbol = TypeLibrary.getLibrary().getLinks(valuesSymbol.getTypeName()).get(0);
                }
                // If neither lookup yields a template, the drop is ignored.
                if (symbol == null) {
                    break;
                }
                IElement.TypeableElement newSymbol;
                // The copy keeps the template's concrete kind; anything that is neither a Symbol
                // nor a Picture is treated as a Link.
                if (symbol instanceof Symbol) {
                    newSymbol = new Symbol((Symbol) symbol);
                } else if (symbol instanceof Picture) {
                    newSymbol = new Picture((Picture) symbol, ((Picture) symbol).getBoundaries());
                } else {
                    newSymbol = new Link((Link) symbol);
                }
                UserLogging.s("Used D&D to insert a symbol (" + newSymbol.getType() +")");
                // Centres the copy on the drop point. A template with left 0, top 0, width 40 and
                // height 20 dropped at (200,100) is moved by (−0−20+200, −0−10+100) = (180, 90).
                newSymbol.move(-symbol.getBoundaries().left - symbol.getBoundaries().width() / 2 + valuesSymbol.getX(), -symbol.getBoundaries().top - symbol.getBoundaries().height() / 2  + valuesSymbol.getY());

                Action insertSymbol = new ActionAddElement(newSymbol);
                // The drop is applied to the model before it is recorded.
                insertSymbol.redo(Elements.getModel());
                UndoManager.getManager().addAction(new ActionAddElement(newSymbol));
                break;
            }
            // set the chosen proposed type for a recognized symbol
            case MESSAGE_CHANGE_TYPE: {
                TypeProposals typeProposal = (TypeProposals) data;
                // Every proposal flagged as chosen is applied in turn; with none chosen, nothing
                // changes.
                for (Proposal proposal : typeProposal.getTypeProposals()) {
                    if (proposal.isChosen()) {
                        UserLogging.s("Used sketchRecog to define a symbol to '" + proposal.getType() + "'");
                        // The selection is released before the recognised symbol is replaced or
                        // retyped.
                        Elements.getModel().releaseSelectedElement();
                        // With the replace option on, the user's sketch is swapped for a copy of
                        // the type's first library symbol.
                        if (Options.get().getReplace()) {
                            Symbol symbol = new Symbol((Symbol) TypeLibrary.getLibrary().getSymbols(proposal.getType()).get(0));
                            // Centres the library copy on the sketch. For a template at the origin
                            // that is 60×40 and a sketch centred at (300,200), the move is (270,
                            // 180).
                            symbol.move(typeProposal.getSymbol().getBoundaries().centerX() - symbol.getBoundaries().width() / 2, typeProposal.getSymbol().getBoundaries().centerY() - symbol.getBoundaries().height() / 2);
                            // A normalised copy of the user's sketch is still registered under the
                            // chosen type through ActionAddType.
                            Symbol symbolAppearance = new Symbol(typeProposal.getSymbol());
                            symbolAppearance.move(-symbolAppearance.getOrigin().x, -symbolAppearance.getOrigin().y);
                            symbolAppearance.setType(proposal.getType());
                            // create necessary actions
                            Action deleteAction = new ActionDeleteElement(typeProposal.getSymbol());
                            Action addAction = new ActionAddElement(symbol);
                            Action setAction = new ActionAddType(proposal.getType(), symbolAppearance);
                            // Delete, add and add-type run as one combined action, so one undo
                            // restores the original sketch.
                            Action combinedActions = new ActionCombined(deleteAction, addAction, setAction);
                            combinedActions.redo(Elements.getModel());
                            UndoManager.getManager().addAction(combinedActions);
                        } else {
                            // Without replacement, the sketch stays in place and only receives the
                            // type, along with a normalised copy added under that type.
                            Elements.getModel().notifyObservers(Elements.getModel());
                            Symbol symbolAppearance = new Symbol(typeProposal.getSymbol());
                            symbolAppearance.move(-symbolAppearance.getOrigin().x, -symbolAppearance.getOrigin().y);
                            symbolAppearance.setType(proposal.getType());
                            // create necessary actions
                            Action addTypeAction = new ActionAddType(proposal.getType(), symbolAppearance);
                            Action setTypeAction = new ActionSetType(proposal.getType(), typeProposal.getSymbol());
                            Action combinedAction = new ActionCombined(addTypeAction, setTypeAction);
                            combinedAction.redo(Elements.getModel());
                            UndoManager.getManager().addAction(combinedAction);
                        }
                    }
                }
                break;
            }
            // delete a type from the symbol in editor
            case MESSAGE_DELETE_TYPE: {
                // delete the type
                Action deleteTypeAction = new ActionDeleteType((String) data, TypeLibrary.getLibrary().getElements((String) data), Elements.getModel().getElementsWithType((String) data));
                // if deleting a whole type delete the MMElement too in the library
                if (TypeLibrary.getLibrary().getElements((String) data).get(0) instanceof Link){
                    UserLogging.m("Deleted the Link type '" + (String) data +"'");
                    // Looks up the metamodel link by the template's own type string.
                    MMLink mmLink = MMElements.getMetaModel().getLink(TypeLibrary.getLibrary().getElements((String) data).get(0).getType());
                    // The metamodel link is deleted only if one exists; otherwise only the type is
                    // removed.
                    if (mmLink != null) {
                        Action deleteMMElementAction = new ActionDeleteMMLink(mmLink);
                        Action action = new ActionCombined(deleteTypeAction, deleteMMElementAction);
                        action.redo(Elements.getModel());
                        UndoManager.getManager().addAction(action);
                    } else {
                        deleteTypeAction.redo(Elements.getModel());
                        UndoManager.getManager().addAction(deleteTypeAction);
                    }
                } else {
                    UserLogging.m("Deleted the Symbol/Picture type '" + (String) data +"'");
                    // The metamodel node is searched among symbols first and then among pictures.
                    IMMNode node = MMElements.getMetaModel().getSymbol(TypeLibrary.getLibrary().getElements((String) data).get(0).getType());
                    if (node == null) node = MMElements.getMetaModel().getPicture(TypeLibrary.getLibrary().getElements((String) data).get(0).getType());
                    if (node != null) {
                        // Collects every connection of any metamodel link type whose from or to
                        // node has this node's type, compared without case, so these connections
                        // are removed along with the node.
                        List<MMLinkConnection> conns = new LinkedList<MMLinkConnection>();
                        List<MMLink> links = MMElements.getMetaModel().getLinkTypes();
                        for (int i = 0; i < links.size(); i++) {
                            List<MMLinkConnection> connections = links.get(i).getConnections();
                            for (int y = 0; y < connections.size(); y++) {
                                if (connections.get(y).getFromNodeType().getType().equalsIgnoreCase(node.getType()) || connections.get(y).getToNodeType().getType().equalsIgnoreCase(node.getType())) {
                                    conns.add(connections.get(y));
                                }
                            }
                        }
                        Action deleteMMElementAction = new ActionDeleteMMSymbol(node, conns);
                        // The type deletion and the metamodel deletion are combined, so one undo
                        // restores both.
                        Action action = new ActionCombined(deleteTypeAction, deleteMMElementAction);
                            action.redo(Elements.getModel());
                            UndoManager.getManager().addAction(action);
                    } else {
                        deleteTypeAction.redo(Elements.getModel());
                        UndoManager.getManager().addAction(deleteTypeAction);
                    }
                }
                break;
            }
            case MESSAGE_MERGE_ENABLED: {
                // Merging starts from the element that is selected at that moment.
                setInputState(new MergeState(Elements.getModel().getSelectedElement()));
                break;
            }
            case MESSAGE_MERGE_DISABLED: {
                setInputState(new SelectState());
                break;
            }
            // set a link appearance
            case MESSAGE_EDIT_LINK:{
                // Only applies when the selection is a Link; ActionEditLink receives the link's
                // current appearance together with the new one.
                if (Elements.getModel().getSelectedElement() instanceof  Link) {
                    UserLogging.s("Edited the appearance of a link to " + ((LinkAppearance) data).getStartArrow() + "/" + ((LinkAppearance) data).getLine() + "/" + ((LinkAppearance) data).getEndArrow());
                    Action action = new ActionEditLink(((Link) Elements.getModel().getSelectedElement()).getAppearance(), (LinkAppearance) data);
                    action.redo(Elements.getModel());
                    UndoManager.getManager().addAction(action);
                }
                break;
            }
            // add a textbox
            case MESSAGE_ADD_TEXTBOX:{
                boolean allActionsEnabled = true;
                // In a locked configuration the metamodel decides whether the selected element may
                // carry a text box. A text box that is not allowed is still added, but it is drawn
                // in red.
                if (Configurations.LOCKED){
                    allActionsEnabled = Metamodel.textboxAddEnabled(Elements.getModel().getSelectedElement());
                }
                UserLogging.s("Added a text box '" + ((String) data) + "'");
                // The text box is created for the selected element, which may be null when nothing
                // is selected.
                TextBox textBox = new TextBox((String) data, Elements.getModel().getSelectedElement());
                // if disallowed set the text for textboxAdd red
                if (allActionsEnabled)  {
                    textBox.setTextColor(Color.BLACK);
                } else {
                    textBox.setTextColor(Color.RED);
                }
                Action action = new ActionAddElement(textBox);
                action.redo(Elements.getModel());
                UndoManager.getManager().addAction(action);
                break;
            }
            // edit a textbox
            case MESSAGE_EDIT_TEXTBOX:{
                UserLogging.s("Edited a text box (" + ((String) data) + ")");
                // Text edits change the box directly and create no undo entry; only the observers
                // are notified.
                if (Elements.getModel().getSelectedElement() instanceof TextBox) {
                    ((TextBox) Elements.getModel().getSelectedElement()).setText((String) data);
                    Elements.getModel().notifyObservers(Elements.getModel());
                }
                break;
            }
            // add a freefloat text
            case MESSAGE_ADD_TEXTFIELD:{
                UserLogging.s("Added a freefloat text box" + " (" + ((String) data) + ")");
                // The free text starts at the centre of the display, half its width and half its
                // height.
                TextField textField = new TextField((String) data, GlobalData.get().getDisplayWidth() / 2f,
                        GlobalData.get().getDisplayHeight() / 2f);
                Action action2 = new ActionAddElement(textField);
                action2.redo(Elements.getModel());
                UndoManager.getManager().addAction(action2);
                break;
            }
            // edit a freefloat text
            case MESSAGE_EDIT_TEXTFIELD:{
                UserLogging.s("Edited a freefloat text box" + " (" + ((String)data) + ")");
                // Like text-box edits, this edit has no undo entry.
                if (Elements.getModel().getSelectedElement() instanceof TextField) {
                    ((TextField) Elements.getModel().getSelectedElement()).setText((String) data);
                    Elements.getModel().notifyObservers(Elements.getModel());
                }
                break;
            }
            case MESSAGE_SCALE_START: {
                // The accumulated factors are reset to 1 only when the selection can be scaled.
                if (Elements.getModel().getSelectedElement() instanceof IElement.ScaleableElement) {
                    sx = 1;
                    sy = 1;
                }
                break;
            }
            case MESSAGE_SCALE_MOVE: {
                if (Elements.getModel().getSelectedElement() instanceof IElement.ScaleableElement) {
                    PointF value = (PointF) data;
                    RectF bound = Elements.getModel().getSelectedElement().getBoundaries();
                    float x = bound.left;
                    float y = bound.top;
                    // The factor is the new size over the old one on each axis. A width of 100
                    // with a delta of 10 gives 1.1.
                    float scaleX = ((bound.width()+value.x) / bound.width());
                    float scaleY = ((bound.height()+value.y) / bound.height());
                    // Below MIN_SCALE_SIZE, shrinking is blocked on that axis, while growing is
                    // still allowed.
                    if (bound.width() < Configurations.MIN_SCALE_SIZE && scaleX < 1) scaleX = 1;
                    if (bound.height() < Configurations.MIN_SCALE_SIZE && scaleY < 1) scaleY = 1;
                    if ((scaleX != 1 || scaleY != 1)) {
                        // A step within 3% of 1 on both axes does nothing and is left out of the
                        // accumulated factors.
                        if (Math.abs(scaleX - 1) < 0.03 && Math.abs(scaleY - 1) < 0.03) {

                        } else {
                            // A factor that is not positive, which happens when the delta is at
                            // least minus the size, would flip or collapse the element, so that
                            // step is skipped.
                            if (scaleX > 0 && scaleY > 0) {
                                // The factors multiply across steps, so steps of 1.1 and 1.2 give
                                // 1.32.
                                sx *= scaleX;
                                sy *= scaleY;
                                // Moving to the origin, scaling and moving back keeps the top-left
                                // corner fixed while the element grows or shrinks.
                                Elements.getModel().getSelectedElement().move(-x, -y);
                                Elements.getModel().getSelectedElement().scale(scaleX, scaleY);
                                Elements.getModel().getSelectedElement().move(x, y);
                                Elements.getModel().notifyObservers(Elements.getModel());
                            }
                        }
                    }
                }
                break;
            }
            case MESSAGE_SCALE_STOP: {
                if (Elements.getModel().getSelectedElement() instanceof Symbol) {
                    // The scaling has already been applied during MOVE, so it is only recorded
                    // here, with no redo.
                    UndoManager.getManager().addAction(new ActionScaleElement(Elements.getModel().getSelectedElement(), sx, sy));
                } else if (Elements.getModel().getSelectedElement() instanceof Picture) {
                    // Pictures are recorded with the larger factor on both axes. With sx 1.32 and
                    // sy 1.1, both become 1.32.
                    UndoManager.getManager().addAction(new ActionScaleElement(Elements.getModel().getSelectedElement(), sx > sy ? sx : sy, sx > sy ? sx : sy));
                }
                break;
            }
            case MESSAGE_ANNOTATE_ENABLED:
                // AnnotationState receives the element selected at that moment.
                setInputState(new AnnotationState(Elements.getModel().getSelectedElement()));
                break;
            case MESSAGE_ANNOTATE_DISABLED:
                setInputState(new SelectState());
                break;
            case MESSAGE_COPY_PICTURE:
                UserLogging.s("Copied a picture");
                // Casts the selection to Picture.
                setInputState(new PictureCopyState((Picture) Elements.getModel().getSelectedElement()));
                break;
            case MESSAGE_HIDE_TEXTBOX:
                UserLogging.s("Hided a text box");
                if (Elements.getModel().getSelectedElement() instanceof TextBox) {
                    ((TextBox) Elements.getModel().getSelectedElement()).hide((Boolean)data);
                    Elements.getModel().notifyObservers(Elements.getModel());
                }
                break;
            // drop changes made to the metamodel
            case MESSAGE_DROP_CHANGES:
                UserLogging.s("User dropped changes, restoring state of metamodel and saving metamodel");
                // Logs the request, then lets Metamodel restore its saved state.
                Metamodel.dropModelChanges();
                break;
            // user wants to update the metamodel
            case MESSAGE_UPDATE_METAMODEL:
                UserLogging.s("Updating the metamodel");
                // Logs the request and delegates the update to Metamodel.
                Metamodel.updateMetamodel();
                break;
            // user wants to see the metamodel
            case MESSAGE_SHOW_MM:
                // Delegates to MMDisplayer to show the metamodel.
                MMDisplayer.showMM();
                break;
            default:
                // Unknown codes are reported as not consumed, so the caller can handle them
                // elsewhere.
                consumed = false;
                break;
        }
        return consumed;
    }

}
