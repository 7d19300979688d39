package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.SimpleObservable;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

import java.util.Stack;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The undo manager is responsible for managing all the undos,
 * that have been added, in an undo and redo history. It also
 * ensures that there are never more than 10 possible actions
 * when combining the number of undoable and redoable actions.
 */
@Root
public class UndoManager extends SimpleObservable<UndoManager> {

    /**
     * Both stacks are final and shared with observers and the getters, so they are refilled in
     * place and never replaced.
     */
    @ElementList(name = "undo")
    private final Stack<Action> undoHistory;
    @ElementList(name = "redo")
    private final Stack<Action> redoHistory;

    /**
     * The single manager the app records its actions in.
     */
    private static UndoManager instance;

    public static synchronized UndoManager getManager() {
        if (instance == null)
            instance = new UndoManager();
        return instance;
    }

    /**
     * This method initiates the undo manager with a given UndoManager.
     * @param undoManager is the manager which should be set
     */
    public static void setManager(UndoManager undoManager) {
        // Copies the given manager's contents into the single manager instead of adopting its
        // stacks, so anyone holding that instance or its stacks sees the new history.
        UndoManager manager = getManager();
        manager.undoHistory.clear();
        manager.redoHistory.clear();

        manager.undoHistory.addAll(undoManager.undoHistory);
        manager.redoHistory.addAll(undoManager.redoHistory);
        manager.notifyObservers(manager);
    }


    public UndoManager() {
        undoHistory = new Stack<>();
        redoHistory = new Stack<>();
    }

    /**
     * Used by Simple XML constructor injection; parameter annotations must match the field names
     * "undo" and "redo".
     */
    private UndoManager(
            @ElementList(name = "undo") Stack<Action> undoHistory,
            @ElementList(name = "redo") Stack<Action> redoHistory
    ) {
        this.undoHistory = undoHistory;
        this.redoHistory = redoHistory;
    }

    /**
     * Adds an action to the undo history. This is done after any
     * operation has been performed, that can be undone or redone.
     */
    public void addAction(Action action) {
        undoHistory.add(action);
        // A new action makes redo impossible, so the redo history is dropped before the limit is
        // applied.
        redoHistory.clear();
        // Here redoHistory is always empty, so only the oldest undo entries are trimmed; e.g. an
        // 11th action removes index 0.
        limitPossibleActions();
        notifyObservers(this);
    }

    /**
     * Clears the undo and redo history. This is necessary when
     * reloading a sketch or opening a new empty sketch, so the
     * undo and redo operations are always handled on the currently
     * selected model.
     */
    public void clear() {
        undoHistory.clear();
        redoHistory.clear();
        notifyObservers(this);
    }

    /**
     * Removes a possible undo action from the undo history
     * and executes its undo by referring to the model and
     * then placing the action into the redo history
     * @return success
     */
    public boolean undo() {
        Elements model = Elements.getModel();
        final boolean result;
        if (undoHistory.isEmpty()) {
            result = false;
        } else {
            // Popped before running, so the action moves to the redo stack only after its undo
            // returns.
            Action undoAction = undoHistory.pop();
            undoAction.undo(model);
            redoHistory.push(undoAction);
            notifyObservers(this);
            result = true;
        }
        return result;
    }

    /**
     * Removes a possible redo action from the redo history
     * and executes its redo by referring to the model and
     * then placing the action into the undo history
     * @return success
     */
    public boolean redo() {
        Elements model = Elements.getModel();
        final boolean result;
        if (redoHistory.isEmpty()) {
            result = false;
        } else {
            Action redoAction = redoHistory.pop();
            redoAction.redo(model);
            undoHistory.push(redoAction);
            notifyObservers(this);
            result = true;
        }
        return result;
    }

    /**
     * Ensures that there are never more than 10 possible
     * redo/undo actions, taking the larger of the histories
     * and removing its bottom element (so the oldest action,
     * when adding to the history).
     */
    private void limitPossibleActions() {
        int redos = redoHistory.size();
        int undos = undoHistory.size();

        // Removes from the larger history, one entry at a time, until at most 10 remain; index 0
        // is the bottom of the stack, which is the oldest entry.
        if (redos + undos > 10) {
            if (redos > undos) {
                redoHistory.remove(0);
                limitPossibleActions();
            } else if (redos < undos) {
                undoHistory.remove(0);
                limitPossibleActions();
            }
        }
    }

    /**
     * Returns the live stack; changes made through it skip the limit and send no notification.
     */
    public Stack<Action> getRedoHistory() {
        return redoHistory;
    }

    public Stack<Action> getUndoHistory() {
        return undoHistory;
    }
}
