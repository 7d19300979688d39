package ch.uzh.ifi.rerg.flexisketch.controllers.undo;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;

/**
 * An action consisting of an undo and redo operation on a Shape and its Sketch.
 */
public interface Action {

    /**
     * Undo the operation that lead to this Action.
     *
     * @param model the Elements model .
     */
    void undo(Elements model);

    /**
     * Redo the operation that lead to this Action.
     *
     * @param model the Elements model.
     */
    void redo(Elements model);
}
