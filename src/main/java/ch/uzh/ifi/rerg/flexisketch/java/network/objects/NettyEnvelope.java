package ch.uzh.ifi.rerg.flexisketch.java.network.objects;

/**
 * One message on the wire: an event and its payload as a string.
 */
public class NettyEnvelope implements Sendable {

	private static final long serialVersionUID = 1L;

	private final EventEnum event;
	private final String message;

	public NettyEnvelope(EventEnum event, String message) {
		this.event = event;
		this.message = message;
	}

	public EventEnum getEvent() {
		return event;
	}

	public String getMessage() {
		return message;
	}
}
