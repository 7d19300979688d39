package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

/**
 * This interface defines the basic actions a client needs to be able to carry
 * out
 * 
 */
public interface IClient {

    /**
     * Connects the client
     * 
     */
    public void connect();

    /**
     * Disconnects the client
     * 
     */
    public void disconnect();

    /**
     * Returns whether the client is connected
     * 
     */
    public boolean isConnected();

    /**
     * Sends am envelope with a message to the server
     * 
     * @param envelope
     */
    public void send(Sendable envelope);

    /**
     * Set the client IP address to the passed one
     * 
     * @param ipv4
     */
    public void setIPAddress(String ipv4);
    
}
