package ch.uzh.ifi.rerg.flexisketch.java.models.actions;

import java.util.UUID;

import org.simpleframework.xml.Element;

/**
 * Base of all actions: each action has an ID, which travels with its XML, so an action can be
 * undone or redone by ID on every client.
 */
public abstract class ActionImpl implements IAction {

    @Element(name = "actionID")
    protected UUID actionID = UUID.randomUUID();

    @Override
    public UUID getID() {
        return actionID;
    }
}
