/*
 * Keeps the edit history as two stacks of actions. addAction pushes onto the undo stack, drops any
 * redo entries and trims the combined size, while undo and redo run an action's undo or redo on
 * the given Model and then move it to the other stack. The ID-based variants search a stack from
 * its oldest entry for matching actions instead of taking the top. Every path that changes the
 * stacks, except setManager, notifies observers with this manager. The two stacks are the
 * persisted state, written and read back by Simple XML through the annotated fields and the
 * private constructor.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.SimpleObservable;

import java.util.Stack;
import java.util.UUID;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root
public class UndoManager extends SimpleObservable<UndoManager> {

    private static final Logger log = LoggerFactory.getLogger(UndoManager.class);

    /**
     * Replaces both histories with the entries of the other manager but keeps this instance's own
     * stacks, and it does not notify observers.
     */
    public void setManager(UndoManager undoManager) {
        this.undoHistory.clear();
        this.redoHistory.clear();

        this.undoHistory.addAll(undoManager.undoHistory);
        this.redoHistory.addAll(undoManager.redoHistory);
    }

    @ElementList(name = "undo")
    private final Stack<IAction>    undoHistory;

    @ElementList(name = "redo")
    private final Stack<IAction>    redoHistory;

    public UndoManager() {
        this.undoHistory = new Stack<>();
        this.redoHistory = new Stack<>();
    }

    /**
     * Used by Simple XML when reading a saved manager, so the stacks it builds become the live
     * histories.
     */
    private UndoManager(
            @ElementList(name = "undo") Stack<IAction> undoHistory,
            @ElementList(name = "redo") Stack<IAction> redoHistory) {
        this.undoHistory = undoHistory;
        this.redoHistory = redoHistory;
    }

    /**
     * A new action makes the redo entries unreachable, so they are cleared before the limit is
     * applied. With the redo stack empty, the limit only ever trims the undo stack.
     */
    public void addAction(IAction action) {
        log.debug(Logging.APP, "Added action with ID {} to the undo manager", action.getID());
        this.undoHistory.add(action);
        this.redoHistory.clear();
        limitPossibleActions();
        notifyObservers(this);
    }

    public void clear() {
        this.undoHistory.clear();
        this.redoHistory.clear();
        notifyObservers(this);
    }

    /**
     * Returns null and notifies nobody when nothing can be undone. Otherwise the top action is
     * undone against the model before it moves to the redo stack.
     */
    public IAction undo(Model model) {
        IAction undoAction;
        if (this.undoHistory.isEmpty()) {
            undoAction = null;
        } else {
            undoAction = this.undoHistory.pop();
            undoAction.undo(model);
            this.redoHistory.push(undoAction);
            log.debug(Logging.MODEL, "Undo of action with ID {} performed", undoAction.getID());
            notifyObservers(this);
        }
        return undoAction;
    }

    public IAction redo(Model model) {
        IAction redoAction;
        if (this.redoHistory.isEmpty()) {
            redoAction = null;
        } else {
            redoAction = this.redoHistory.pop();
            redoAction.redo(model);
            this.undoHistory.push(redoAction);
            log.debug(Logging.MODEL, "Redo of action with ID {} performed", redoAction.getID());
            notifyObservers(this);
        }
        return redoAction;
    }

    /**
     * Scans from index 0, the oldest entry, and returns true if any action with the ID was undone.
     * Observers are notified whenever the undo stack was non-empty, even without a match.
     */
    public boolean undo(UUID actionID, Model model) {
        boolean result = false;
        if (!undoHistory.isEmpty()) {
            for (int i = 0; i < this.undoHistory.size(); i++) {
                if (this.undoHistory.get(i).getID().equals(actionID)) {
                    IAction undoAction = this.undoHistory.remove(i);
                    undoAction.undo(model);
                    this.redoHistory.push(undoAction);
                    log.debug(Logging.MODEL, "Undo of action with ID {} performed", undoAction.getID());
                    result = true;
                }
            }
            notifyObservers(this);
        }
        return result;
    }

    /**
     * Mirrors the ID-based undo over the redo stack, pushing each redone action back onto the undo
     * stack.
     */
    public boolean redo(UUID actionID, Model model) {
        boolean result = false;
        if (!this.redoHistory.isEmpty()) {
            for (int i = 0; i < this.redoHistory.size(); i++) {
                if (this.redoHistory.get(i).getID().equals(actionID)) {
                    IAction redoAction = this.redoHistory.remove(i);
                    redoAction.redo(model);
                    this.undoHistory.push(redoAction);
                    log.debug(Logging.MODEL, "Redo of action with ID {} performed", redoAction.getID());
                    result = true;
                }
            }
            notifyObservers(this);
        }
        return result;
    }

    /**
     * While more than 10 actions are stored in total, drops the oldest entry of
     * the larger of the two histories.
     */
    private void limitPossibleActions() {
        int redos = this.redoHistory.size();
        int undos = this.undoHistory.size();
        // Index 0 is the bottom of the stack, so it holds the oldest entry. Example: 11 undo and 0
        // redo entries drop the oldest undo entry, leaving 10. If both sizes are equal, nothing is
        // removed.
        if (redos + undos > 10) {
            if (redos > undos) {
                this.redoHistory.remove(0);
                limitPossibleActions();
            } else if (redos < undos) {
                this.undoHistory.remove(0);
                limitPossibleActions();
            }
        }
    }

    /**
     * Returns the live stacks, so changes made through them skip the size limit and observer
     * notification.
     */
    public Stack<IAction> getRedoHistory() {
        return redoHistory;
    }

    public Stack<IAction> getUndoHistory() {
        return undoHistory;
    }

    public int getUndoHistorySize() {
        return undoHistory.size();
    }
}
