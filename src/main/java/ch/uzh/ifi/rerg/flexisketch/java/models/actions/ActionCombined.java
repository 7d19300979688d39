/*
 * Groups several actions into one undoable step, so the undo manager sees a single entry whose
 * undo and redo delegate to each contained action against the same model.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

@Root
public final class ActionCombined extends ActionImpl {

    @ElementArray
    private final IAction[] actions;

    public ActionCombined(@ElementArray(name = "actions") IAction... actions) {
        this.actions = actions;

    }

    /**
     * Lets Simple XML restore the saved action ID together with the parts, so ID-based undo and
     * redo can still find the combined action.
     */
    public ActionCombined(@Element(name = "actionID") UUID actionID, @ElementArray(name = "actions") IAction... actions) {
        this.actionID = actionID;
        this.actions = actions;
    }

    /**
     * Copies the list into an array, so later changes to the list do not affect this action.
     */
    public ActionCombined(List<IAction> actions) {
        this.actions = actions.toArray(new IAction[actions.size()]);
    }

    @Override
    public void undo(Model model) {
        // Undo runs the parts last to first; redo runs them in the order they were given.
        for (int i = this.actions.length - 1; i >= 0; i--) {
            this.actions[i].undo(model);
        }

    }

    @Override
    public void redo(Model model) {
        for (IAction action : this.actions) {
            action.redo(model);
        }

    }

    /**
     * Returns the contained actions themselves as the parameters, in a new array of the same
     * length.
     */
    @Override
    public Object[] getParams() {
        Object[] result = new Object[this.actions.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = this.actions[i];
        }
        return result;
    }

}
