package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

import java.util.List;

import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

/**
 * An <code>Action</code> that combines multiple other actions into a single one.
 */
@Root
public final class ActionCombined implements Action {

	@ElementArray
	private final Action[] actions;

	public ActionCombined(@ElementArray(name = "actions") Action... actions) {
		this.actions = actions;
	}

	public ActionCombined(List<Action> actions) {
		// The list is copied into an array, so later changes to it do not affect this action.
		this.actions = actions.toArray(new Action[actions.size()]);
	}

	@Override
	public void undo(Elements model) {
		// Undo walks the parts in reverse order, the opposite of redo. A throwing part
		// leaves the earlier parts applied.
		for (int i = actions.length - 1; i >= 0; i--)
			actions[i].undo(model);
	}

	@Override
	public void redo(Elements model) {
		for (Action action : actions)
			action.redo(model);
	}
}
