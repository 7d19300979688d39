package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

import java.util.UUID;

/**
 * Base interface for all action.Actions. An Action describes a certain change
 * to the model (e.g. a line was added to a lineContainer).
 *
 */
public interface IAction {

    /**
     * Executes the implementation specific undo operation.
     */
    public void undo (Model m);

    /**
     * Executes the implementation specific redo operation.
     */
    public void redo(Model m);

    /**
     * Gets the parameters needed for the action to be executed
     */
    public Object[] getParams();

    /**
     * Gets the action's id
     */
    public UUID getID();

}
