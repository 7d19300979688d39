/*
 * Connects to a server through Netty's NIO TCP client, writes Sendable envelopes to the resulting
 * channel, and closes the connection again. The constructors pass address, port, controller and
 * listener to the superclass, which registers this client with the data sender. connect must run
 * before send or disconnect, since both use the channel and disconnect also uses the bootstrap
 * that connect creates. The isConnected flag is set only after a successful connect and cleared by
 * disconnect; isConnected combines it with the channel's own state.
 */
package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.datasender.IDataSender;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.Sendable;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NettyClient implements the IClient interface. It is responsible for
 * connecting and disconnecting with the server and sending the data
 * 
 */
public class NettyClient extends AbstractClient implements IClient {

    protected static Logger log = LoggerFactory.getLogger(NettyClient.class);

    /**
     * Created anew on every connect call and null before the first one.
     */
    protected ClientBootstrap bootstrap;

    protected Channel         channel;
    /**
     * True only between a successful connect and the next disconnect.
     */
    protected boolean isConnected;

    /**
     * Constructor for the NettyClient
     * 
     * @param ipv4
     * @param port
     * @param dataSender
     * @param controller
     */
    public NettyClient(String ipv4, int port, IDataSender dataSender, INetworkClientController controller, NetworkConnectionListener listener) {
	super(port, ipv4, dataSender, controller, listener);
	log.trace(Logging.APP, "NettyClient is instantiated");
	this.isConnected = false;
    }
    
    public NettyClient(int port, IDataSender dataSender, INetworkClientController controller, NetworkConnectionListener listener) {
  	super(port, dataSender, controller, listener);
  	log.trace(Logging.APP, "NettyClient is instantiated");
  	this.isConnected = false;
    }

    @Override
    public boolean isConnected() {
    	boolean result = true; 
	log.trace(Logging.APP, "Enter isConnected");
	// All four conditions must hold for true; for example, a channel closed by the server reports
	// false even while the flag is still true.
	if (this.channel == null || !this.channel.isBound() || !this.channel.isOpen() || !this.isConnected) {
	    log.debug(Logging.APP, "NettyClient isConnected return false");
	    result = false;
	} else {
	    log.trace(Logging.APP, "NettyClient isConnected: channel = {}, channel.isBound = {}, channel.isOpen = {}",
		    channel.toString(), channel.isBound(), channel.isOpen());
	    log.debug(Logging.APP, "NettyClient isConnected return true");
	}
	return result;
    }

    /**
     * Sends an envelope with the message to the server
     * 
     * @param envelope
     */
    @Override
    public synchronized void send(Sendable envelope) {
	log.trace(Logging.APP, "Enter send");
	// The channel must already be set by connect; an envelope is silently dropped while pending
	// writes keep the channel unwritable.
	if (this.channel.isWritable() && envelope != null) {
	    channel.write(envelope);
	    log.debug(Logging.APP, "NettyClient send: write to channel {}", channel.toString());
	}
	log.trace(Logging.APP, "Exit send");
    }

    /**
     * This method connects the client
     * 
     */
    @Override
    public void connect() {
	log.debug(Logging.APP, "NettyClient configuration and connection is started");
	try {
	    log.trace(Logging.APP, "NettyClient configuration is started");
	    // Two cached thread pools back the NIO channels; releasing external resources later shuts
	    // them down.
	    bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
		    Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
	    NettyClientPipelineFactory factory = new NettyClientPipelineFactory(controller, listener);
	    bootstrap.setPipelineFactory(factory);
	    // 50*512*1024 is 26,214,400 bytes (25 MiB), used as the write high-water mark and as both
	    // socket buffer sizes, so large sketch messages are buffered before writes are refused.
	    bootstrap.setOption("writeBufferHighWaterMark", 50*512*1024);
	    bootstrap.setOption("sendBufferSize", 50*512*1024);
	    bootstrap.setOption("receiveBufferSize", 50*512*1024);
	    // Disables Nagle's algorithm so small envelopes leave at once instead of waiting to be
	    // batched.
	    bootstrap.setOption("tcpNoDelay", true);
	    log.trace(Logging.APP, "NettyClient configuration is done");
	    log.debug(Logging.APP, "NettyClient connection attempt is started with IP {} and Port {}", ipv4,
		    serverPort);
	    ChannelFuture future = bootstrap.connect(new InetSocketAddress(ipv4, serverPort));
	    // Blocks the calling thread until the attempt ends, ignoring interrupts; the channel is
	    // stored even on failure, so isConnected relies on the flag.
	    this.channel = future.awaitUninterruptibly().getChannel();
	    if (!future.isSuccess()) {
		log.debug(Logging.APP, "NettyClient connection attempt failed!");
		log.debug(Logging.APP, "Reason for failure: {}", future.getCause());
		// Frees the thread pools of the failed attempt; the flag stays false.
		bootstrap.releaseExternalResources();
	    } else {
		log.debug(Logging.APP, "NettyClient connection attempt succeeded, client is now connected!");
		this.isConnected = true;
	    }
	} catch (Exception e) {
	    // The exception is logged, not rethrown; callers learn the outcome only through
	    // isConnected.
	    log.error(Logging.APP, "NettyClient configuration and connection failed with exception!", e);
	    if (bootstrap != null) {
		bootstrap.releaseExternalResources();
	    }
	}
	log.debug(Logging.APP, "NettyClient configuration and connection is finished");
    }

    /**
     * This method disconnects the client
     * 
     */
    @Override
    public void disconnect() {
	log.debug(Logging.APP, "NettyClient disconnect() is executed");
	// Cleared before closing so isConnected reports false during the teardown.
	this.isConnected = false;
	channel.disconnect();
	channel.close();
	bootstrap.getFactory().releaseExternalResources();
	bootstrap.releaseExternalResources();
	log.debug(Logging.APP, "NettyClient disconnect() is finished");
    }

}
