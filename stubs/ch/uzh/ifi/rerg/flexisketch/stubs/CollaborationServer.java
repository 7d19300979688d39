/*
 * STAND-IN for the collaboration server. The server the app talks to when sketches are shared is
 * not part of this project; this small Netty 3 server, written from what the app's network client
 * sends and expects (java.network.**, the controllers' network hooks), stands in for it on the
 * loopback interface only, for tests and tries. It is not shipped with the app.
 *
 * Protocol (one serialized NettyEnvelope(event, message) per frame, ObjectEncoder/ObjectDecoder):
 * - ELEMENT_ADDED/MODIFIED/DELETED/MERGED, TYPE_ADDED/DELETED, UNDO, REDO: passed on unchanged
 *   to every other client;
 * - ELEMENT_SELECT_REQUEST(id): if the element is free or already the sender's, the sender's other
 *   locks are released (ELEMENT_UNLOCKED to the others), the sender gets ELEMENT_SELECT_GRANTED(id)
 *   and the others ELEMENT_LOCKED(id); otherwise there is no answer;
 * - ELEMENT_DESELECTED(id) from the holder, or the holder leaving: ELEMENT_UNLOCKED(id) to the others;
 * - SKETCH_UNLOCK_ALL, SKETCH_CLEAR_ALL: all locks dropped, passed on to the others;
 * - SYNC_TO_SERVER(sketch state XML): stored;
 * - SYNC_FROM_SERVER: the sender's locks are released (it clears its sketch) and, if a sketch is
 *   stored, the sender alone gets SYNC_FROM_SERVER(XML of an ActionCombined that adds the stored
 *   types and elements), the form the client parses.
 *
 * Start: mvn -B test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=ch.uzh.ifi.rerg.flexisketch.stubs.CollaborationServer -Dexec.args=PORT
 */
package ch.uzh.ifi.rerg.flexisketch.stubs;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.XMLManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchState;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ITypableElement;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;

public class CollaborationServer {

	/** The same frame limit as the client's (its socket buffers): whole sketches travel in one frame. */
	private static final int MAX_OBJECT_SIZE = 50 * 512 * 1024;

	private final ChannelGroup clients = new DefaultChannelGroup("clients");
	/** Element ID to the client that holds it selected. */
	private final Map<String, Channel> locks = new LinkedHashMap<String, Channel>();
	private String storedSketch;
	private final ServerBootstrap bootstrap;
	private final Channel serverChannel;

	/** Listens on the loopback interface; port 0 takes a free port (see getPort()). */
	public CollaborationServer(int port) {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setOption("child.tcpNoDelay", true);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new ObjectEncoder(), new ObjectDecoder(MAX_OBJECT_SIZE,
						ClassResolvers.cacheDisabled(NettyEnvelope.class.getClassLoader())), new Handler());
			}
		});
		serverChannel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public int getPort() {
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	public void stop() {
		clients.close().awaitUninterruptibly();
		serverChannel.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	private class Handler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			clients.add(e.getChannel());
		}

		@Override
		public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			synchronized (CollaborationServer.this) {
				clients.remove(e.getChannel());
				release(e.getChannel(), null);
			}
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			synchronized (CollaborationServer.this) {
				handle(e.getChannel(), (NettyEnvelope) e.getMessage());
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			System.err.println("CollaborationServer: " + e.getCause());
			e.getChannel().close();
		}
	}

	private void handle(Channel sender, NettyEnvelope envelope) {
		String id = envelope.getMessage();
		switch (envelope.getEvent()) {
		case ELEMENT_ADDED: case ELEMENT_MODIFIED: case ELEMENT_DELETED: case ELEMENT_MERGED:
		case TYPE_ADDED: case TYPE_DELETED: case UNDO: case REDO:
			toOthers(sender, envelope);
			break;
		case ELEMENT_SELECT_REQUEST:
			Channel holder = locks.get(id);
			if (holder == null || holder == sender) {
				release(sender, id);
				locks.put(id, sender);
				sender.write(new NettyEnvelope(EventEnum.ELEMENT_SELECT_GRANTED, id));
				toOthers(sender, new NettyEnvelope(EventEnum.ELEMENT_LOCKED, id));
			}
			break;
		case ELEMENT_DESELECTED:
			if (locks.get(id) == sender) {
				locks.remove(id);
				toOthers(sender, new NettyEnvelope(EventEnum.ELEMENT_UNLOCKED, id));
			}
			break;
		case SKETCH_UNLOCK_ALL:
		case SKETCH_CLEAR_ALL:
			locks.clear();
			toOthers(sender, envelope);
			break;
		case SYNC_TO_SERVER:
			storedSketch = envelope.getMessage();
			break;
		case SYNC_FROM_SERVER:
			release(sender, null);
			String reply = storedSketch == null ? null : toActionXml(storedSketch);
			if (reply != null) {
				sender.write(new NettyEnvelope(EventEnum.SYNC_FROM_SERVER, reply));
			}
			break;
		default:
			break;
		}
	}

	/** Drops the client's locks except the one on keep, and tells the others. */
	private void release(Channel client, String keep) {
		for (Iterator<Map.Entry<String, Channel>> it = locks.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Channel> lock = it.next();
			if (lock.getValue() == client && !lock.getKey().equals(keep)) {
				it.remove();
				toOthers(client, new NettyEnvelope(EventEnum.ELEMENT_UNLOCKED, lock.getKey()));
			}
		}
	}

	private void toOthers(Channel sender, NettyEnvelope envelope) {
		for (Channel client : clients) {
			if (client != sender) {
				client.write(envelope);
			}
		}
	}

	/**
	 * The client sends its whole state (StoredSketchState) but rebuilds from an ActionCombined:
	 * one that adds the types of the library, then the elements in their order.
	 */
	private static String toActionXml(String sketchState) {
		StoredSketchState state = XMLManager.readStateFromXML(sketchState);
		if (state == null) {
			return null;
		}
		List<IAction> actions = new ArrayList<IAction>();
		for (String type : state.typeLibrary.getAvailableTypes()) {
			for (ITypableElement element : state.typeLibrary.getElements(type)) {
				actions.add(new ActionAddType(type, element, new ActionCombined()));
			}
		}
		for (IElement element : state.model.getElements()) {
			actions.add(new ActionAddElement(element));
		}
		return XMLManager.actionToXml(new ActionCombined(actions));
	}

	public static void main(String[] args) throws InterruptedException {
		CollaborationServer server = new CollaborationServer(Integer.parseInt(args[0]));
		System.out.println("CollaborationServer (stand-in) listening on "
				+ InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
		new CountDownLatch(1).await();
	}
}
