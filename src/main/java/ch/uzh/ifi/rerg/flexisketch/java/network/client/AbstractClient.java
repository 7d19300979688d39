package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

/**
 * This abstract client is the super class of all clients in this application
 * (e.g. NettyClient)
 * 
 */
public abstract class AbstractClient implements IClient {

    protected int                     serverPort;
    protected INetworkClientController controller;
    protected NetworkConnectionListener listener;
    protected String                  ipv4;

    /**
     * The constructor sets the references for the controller and listener. It
     * also registers itself with the dataSender that will pass all the data to
     * the IP address (can be specified later)
     * 
     * @param port
     * @param ipv4
     * @param dataSender
     * @param controller
     * @param listener
     */
    public AbstractClient(int port, String ipv4, IDataSender dataSender, INetworkClientController controller, NetworkConnectionListener listener) {
	this.serverPort = port;
	this.controller = controller;
	this.listener = listener;
	this.ipv4 = ipv4;
	// The data sender receives this client before any subclass constructor body runs, so subclass
	// fields are still at their defaults when register() sees it.
	dataSender.register(this);
    }
    
    /**
     * The constructor sets the references for the controller and listener. It
     * also registers itself with the dataSender that will pass all the data to
     * the IP address (can be specified later)
     * 
     * @param port
     * @param dataSender
     * @param controller
     * @param listener
     */
    public AbstractClient(int port, IDataSender dataSender, INetworkClientController controller, NetworkConnectionListener listener) {
	this.serverPort = port;
	this.controller = controller;
	this.listener = listener;
	// ipv4 stays null on this path, so setIPAddress() must be called before connecting.
	dataSender.register(this);
    }
    

    @Override
    public void setIPAddress(String ipv4) {
	// Only the next connect() uses the new address; an open channel keeps its current peer.
	this.ipv4 = ipv4;
    }

}
