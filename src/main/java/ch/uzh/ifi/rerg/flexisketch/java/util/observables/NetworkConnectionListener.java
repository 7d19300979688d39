package ch.uzh.ifi.rerg.flexisketch.java.util.observables;

/**
 * Told when the connection of a network client to its server is lost.
 */
public interface NetworkConnectionListener {

	public void clientDisconnected(String host, int port);
}
