/*
 * Runs a Netty TCP server on the configured port. In its pipeline, a subclass decoder splits bytes
 * into frames, the resolver encodes outgoing messages, and each inbound frame goes to handle.
 * handle forwards every decoded message through MsgSender. A connection message first registers
 * the channel under its source device, and a DeviceMsg then reaches the inbound processor with a
 * forwarding-failure flag.
 */
package com.valdanix.das.simple.tcp;

import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbsSimpleTcpServer {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbsSimpleTcpServer.class);

	@Autowired
	private DasConfig dasConfig;

	@Autowired
	private ISimpleMsgResolver msgResolver;

	@Autowired
	private MsgSender msgSender;

	@Autowired
	private InboundMsgProcessor inboundMsgProcessor;

	/**
	 * Called once per accepted connection. ByteToMessageDecoder keeps per-connection state and is
	 * not sharable, so each call must return a new instance.
	 */
	protected abstract ByteToMessageDecoder getFrameDecoder();

	public void start() {
		new ServerBootstrap().group(new NioEventLoopGroup(1), new NioEventLoopGroup())
				.channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(getFrameDecoder(), new MessageToByteEncoder<IMsg>() {
							@Override
							protected void encode(ChannelHandlerContext ctx, IMsg msg, ByteBuf out) {
								// flip limits the copy to the bytes the resolver wrote, from the
								// buffer's start to where writing stopped.
								out.writeBytes(msgResolver.msgToBuf(msg).flip());
							}
						}, new SimpleChannelInboundHandler<ByteBuf>() {
							@Override
							protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
								handle(ctx, frame);
							}
						});
					}
				}).bind(dasConfig.getPort()).syncUninterruptibly();
		LOGGER.info("listening on {}", dasConfig.getPort());
	}

	private void handle(ChannelHandlerContext ctx, ByteBuf frame) {
		// nioBuffer views the frame's readable bytes without copying. The frame is released once
		// channelRead0 returns, so the resolver must not keep this buffer.
		for (IMsg msg : msgResolver.bufToMsg(ctx, frame.nioBuffer())) {
			if (msg instanceof DeviceConnectionMsg) {
				// Registration comes before sending, so messages routed to this device afterwards,
				// including those from later messages of this same frame, find its channel.
				NettyUtil.register(ctx.channel(), msg.getSourceDeviceType(), msg.getSourceDeviceId());
			}
			boolean hasThrow = false;
			// A forwarding failure is logged and flagged rather than propagated. The frame's
			// remaining messages are still handled, and the processor learns that the forward
			// failed.
			try {
				msgSender.sendMsg(msg);
			} catch (RuntimeException e) {
				LOGGER.error(e.getMessage());
				hasThrow = true;
			}
			// Connection messages are forwarded only; they never reach the processor.
			if (msg instanceof DeviceMsg) {
				inboundMsgProcessor.processInboundMsg(msg, hasThrow);
			}
		}
	}
}
