package ch.uzh.ifi.rerg.flexisketch.java.network.datasender;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.network.client.IClient;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This data sender is basically the flow of data between the models and the
 * network.
 * 
 */
public class DataSenderImpl implements IDataSender {

    protected static Logger log = LoggerFactory.getLogger(DataSenderImpl.class);
    
    /**
     * Only one client is held, and each register() call replaces the previous one.
     */
    protected IClient       client;


    /**
     * Register for sending data
     * 
     * @param client
     */
    @Override
    public void register(IClient client) {
	this.client = client;
	log.info(Logging.APP, "Registered client for sending network messages: {}", client.toString());
    }

    /**
     * This method collects all the data from the model-view interaction and
     * passes it to the client. It is up to the client to send it to the
     * communication partner
     * 
     */
    @Override
    public void send(EventEnum event, Object... data) {
	boolean result = true;
	// Sends are dropped with only a debug log when there is no client, it is not connected, or the
	// array is null. A call with no data passes as an empty array, so events that read data[0]
	// need at least one element.
	if (client == null || !client.isConnected() || data == null) {
	    log.debug(Logging.APP, "Tried to send network envelope with Tag {} without success "
	    	+ "(client was null: {} / data passed was null: {})",
		    event, client == null, (data==null?result:!result));
	} else if (event != null && data != null) {
	    handleSending(event, data);
	}
    }

    protected void handleSending(EventEnum event, Object... data) {
	String message = "";
	boolean discard = false;
	// Each case casts data[0] to the expected type, and a wrong type throws ClassCastException.
	// UUID payloads are sent in their string form.
	switch (event) {
	case ELEMENT_ADDED:
	    // expected data: IAction
	    IAction action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case ELEMENT_MODIFIED:
	    // expected data: IAction
	    action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case ELEMENT_DELETED:
	    // expected data: IAction
	    action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case ELEMENT_MERGED:
	    // expected data: IAction
	    action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case ELEMENT_SELECT_REQUEST:
	    // expected data: UUID
	    message = ((UUID) data[0]).toString();
	    break;
	case ELEMENT_SELECT_GRANTED:
	    // do nothing
	    discard = true;
	    break;
	case ELEMENT_DESELECTED:
	    // expected data: UUID
	    message = ((UUID) data[0]).toString();
	    break;
	case ELEMENT_LOCKED:
	    // expected data: UUID
	    message = ((UUID) data[0]).toString();
	    break;
	case ELEMENT_UNLOCKED:
	    // expected data: UUID
	    message = ((UUID) data[0]).toString();
	    break;
	case TYPE_ADDED:
	    // expected data: IAction
	    action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case TYPE_MODIFIED:
	    // do nothing
	    discard = true;
	    break;
	case TYPE_DELETED:
	    // expected data: IAction
	    action = (IAction) data[0];
	    message = XMLManager.actionToXml(action);
	    break;
	case UNDO:
	    // expected data: UUID
	    message = ((UUID)data[0]).toString();
	    break;
	case REDO:
	    // expected data: UUID
	    message = ((UUID)data[0]).toString();
	    break;
	case SYNC_FROM_SERVER:
	    // expected data: String
	    message = (String) data[0];
	    break;
	case SYNC_TO_SERVER:
	    // expected data: String
	    message = (String) data[0];
	    break;
	case SKETCH_CLEAR_ALL:
	    // expected data: String
	    message = (String) data[0];
	    break;
	case SKETCH_UNLOCK_ALL:
	    // expected data: String
	    message = (String) data[0];
	    break;
	default:
	    // Events without a case here are logged and not sent.
	    log.warn(Logging.APP, "Tried creating network envelope for event {}, but handling is not defined!)", event);
	    discard = true;
	}
	if (!discard) {
	    Sendable envelope = new NettyEnvelope(event, message);
	    client.send(envelope);
	    log.debug(Logging.APP, "Sending network envelope for event {})", event);
	    log.trace(Logging.APP, "Message of envelope: {})", message);
	}
    }

}
