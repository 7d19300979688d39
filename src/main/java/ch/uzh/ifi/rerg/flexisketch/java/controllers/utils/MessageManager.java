/*
 * Keeps a process-wide record of user messages and a set of listeners in static lists. Publishing
 * a message appends it to the record and then hands it to each listener registered at that moment.
 * Adding listeners, clearing them and notifying them all lock the listener list.
 */
package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnMessageListener;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessageManager is a simple Message Observer which publishes user messages to all registered
 * listener.
 *
 * See: {@link ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnMessageListener}
 */
public class MessageManager {

    private static Logger log = LoggerFactory.getLogger(MessageManager.class);

    private static final ArrayList<IOnMessageListener> listeners = new ArrayList<IOnMessageListener>();
    private static final ArrayList<UserMessage> messages = new ArrayList<UserMessage>();

    /**
     * Duplicates are kept, so a listener added twice receives each message twice.
     */
    public static void addListener(IOnMessageListener listener){
        synchronized (listeners) {
            listeners.add(listener);
            log.debug(Logging.APP, "Added new listener to MessageManager: {}", listener.toString());
        }
    }

    public static void publishMessage(UserMessage message){
        messages.add(message);
        log.debug(Logging.APP, "Logged new user message in MessageManager: {}", message.toString());
        notifyObservers(message);
    }

    /**
     * Returns the shared list itself rather than a copy, so changes made by a caller reach the
     * manager.
     */
    public static ArrayList<IOnMessageListener> getListeners() {
        return listeners;
    }

    public static ArrayList<UserMessage> getMessages() {
        return messages;
    }

    public static void clearMessages(){
        log.debug(Logging.APP, "Cleared all messages from MessageManager.");
        messages.clear();
    }

    public static void removeAllListeners(){
        log.debug(Logging.APP, "Cleared all listeners from MessageManager.");
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private static void notifyObservers(UserMessage message) {
        // Taking a snapshot under the lock lets callbacks run outside it, so a listener may add or
        // clear listeners without disturbing this loop.
        IOnMessageListener[] copy;
        synchronized(listeners) {
            copy = listeners.toArray(new IOnMessageListener[listeners.size()]);
        }
        for (IOnMessageListener listener : copy) {
            listener.onMessage(message);
        }
    }
}
