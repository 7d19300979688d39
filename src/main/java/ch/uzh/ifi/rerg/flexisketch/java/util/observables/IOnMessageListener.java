package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.UserMessage;

/**
 * Listener of the MessageManager; called with each published user message.
 */
public interface IOnMessageListener {

	public void onMessage(UserMessage message);
}
