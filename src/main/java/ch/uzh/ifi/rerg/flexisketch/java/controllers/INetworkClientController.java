package ch.uzh.ifi.rerg.flexisketch.java.controllers;

/**
 * The side of a controller that handles what the collaboration server sends. The network client
 * hands every received event to it; the events it handles are defined with the networking.
 */
public interface INetworkClientController {
}
