package ch.uzh.ifi.rerg.flexisketch.java.controllers;

import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;

/**
 * The side of a controller that handles what the collaboration server sends. The network client
 * hands every received envelope to it; it is called on the network's own threads.
 */
public interface INetworkClientController {

	/**
	 * Applies an event the server sent (an edit of another client, a grant or lock, the sketch
	 * stored at the server) to this client's sketch.
	 */
	public void receive(NettyEnvelope envelope);
}
