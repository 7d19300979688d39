package ch.uzh.ifi.rerg.flexisketch.java.models.undo;

import ch.uzh.ifi.rerg.flexisketch.java.models.Model;

/**
 * This interface is for all the actions that can be
 * reverted and repeated.
 */
public interface Action {


    /**
     * This undo method is for the dual action with opposite
     * functionality of the redo.
     * @param model is the current model
     */
    void undo(Model model);

    /**
     * The redo method is for repeating the lastly undone action.
     * @param model is the current model
     */
    void redo(Model model);
}
