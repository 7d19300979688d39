package ch.uzh.ifi.rerg.flexisketch.java.network.client;

import ch.uzh.ifi.rerg.flexisketch.java.controllers.INetworkClientController;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.EventEnum;
import ch.uzh.ifi.rerg.flexisketch.java.network.objects.NettyEnvelope;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.NetworkConnectionListener;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.serialization.ClassResolver;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the pipeline of a client channel: envelopes travel as serialized objects with a length
 * prefix, each one received is handed to the controller, and a lost connection is reported to
 * the listener.
 */
public class NettyClientPipelineFactory implements ChannelPipelineFactory {

	/**
	 * Largest envelope accepted, the same as the client's socket buffers: whole sketches with
	 * pictures travel in one envelope.
	 */
	private static final int MAX_OBJECT_SIZE = 50 * 512 * 1024;

	/** The classes an envelope is made of, the only ones read from the wire. */
	private static final List<String> ENVELOPE_CLASSES = Arrays.asList(NettyEnvelope.class.getName(),
			EventEnum.class.getName(), Enum.class.getName());

	private static final Logger log = LoggerFactory.getLogger(NettyClientPipelineFactory.class);

	protected final INetworkClientController controller;
	protected final NetworkConnectionListener listener;

	public NettyClientPipelineFactory(INetworkClientController controller, NetworkConnectionListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("encoder", new ObjectEncoder());
		final ClassResolver resolver = ClassResolvers.cacheDisabled(NettyEnvelope.class.getClassLoader());
		pipeline.addLast("decoder", new ObjectDecoder(MAX_OBJECT_SIZE, new ClassResolver() {
			@Override
			public Class<?> resolve(String className) throws ClassNotFoundException {
				if (!ENVELOPE_CLASSES.contains(className)) {
					// Not a ClassNotFoundException: on that the decoder loads the class by itself.
					throw new SecurityException("Not part of an envelope: " + className);
				}
				return resolver.resolve(className);
			}
		}));
		pipeline.addLast("connection", new SimpleChannelUpstreamHandler() {
			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
				controller.receive((NettyEnvelope) e.getMessage());
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
				log.warn(Logging.APP, "Network connection failed, closing it", e.getCause());
				e.getChannel().close();
			}

			@Override
			public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
				if (listener != null && ctx.getChannel().getRemoteAddress() instanceof InetSocketAddress) {
					InetSocketAddress address = (InetSocketAddress) ctx.getChannel().getRemoteAddress();
					listener.clientDisconnected(address.getHostString(), address.getPort());
				}
				super.channelDisconnected(ctx, e);
			}
		});
		return pipeline;
	}
}
