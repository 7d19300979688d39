package ch.uzh.ifi.rerg.flexisketch.java.network.objects;

import java.io.Serializable;

/**
 * What a client sends to the server.
 */
public interface Sendable extends Serializable {
}
