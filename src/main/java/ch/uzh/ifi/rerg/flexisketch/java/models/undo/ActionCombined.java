/*
 * Groups several actions so that they are undone and redone as one step.
 */
package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.List;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * This action contains actions that are undone
 * and redone together.
 */
@Root
public final class ActionCombined implements Action {

    @ElementArray
    private final Action[] actions;

    public ActionCombined(
            @ElementArray(name = "actions") Action... actions
    ) {
        this.actions = actions;
    }

    public ActionCombined(List<Action> actions) {
        // The list is copied into an array, so later changes to the list leave this action as it
        // is.
        this.actions = actions.toArray(new Action[actions.size()]);
    }

    @Override
    public void undo(Model model) {
        // Undo runs in reverse order: for actions a, b and c it undoes c, then b, then a, while
        // redo runs a, b, c.
        for (int i = actions.length - 1; i >= 0; i--) {
            actions[i].undo(model);
        }
    }

    @Override
    public void redo(Model model) {
        for (Action action : actions) {
            action.redo(model);
        }
    }
}
