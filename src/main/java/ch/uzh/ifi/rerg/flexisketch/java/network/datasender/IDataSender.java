package ch.uzh.ifi.rerg.flexisketch.java.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;

/**
 * Interface for sending data between models and network
 * 
 */
public interface IDataSender {

    /**
     * Register a client as sending strategy for this data sender
     * 
     * @param client
     */
    public void register(IClient client);

    /**
     * Method for sending an event to the network specifying the data
     * 
     * @param event
     * @param data
     */
    public void send(EventEnum event, Object... data);
}
