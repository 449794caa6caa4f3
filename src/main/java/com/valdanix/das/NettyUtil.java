/*
 * Maps each connected device's key (type and id joined by a slash) to its open Netty channel, and
 * stamps the same key on the channel. register adds the entry and drops it on close; getChannel
 * finds it for outbound messages.
 */
package com.valdanix.das;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NettyUtil {
	private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

	private static final Map<String, Channel> CHANNELS = new ConcurrentHashMap<>();

	public static String getClientId(Channel channel) {
		return channel.attr(CLIENT_ID).get();
	}

	public static String getChannelRemoteIP(Channel channel) {
		return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
	}

	public static void register(Channel channel, String deviceType, String deviceId) {
		String clientId = deviceType + "/" + deviceId;
		channel.attr(CLIENT_ID).set(clientId);
		CHANNELS.put(clientId, channel);
		// The two-argument remove drops the entry only while it still maps to this channel, so a
		// newer connection under the same key survives the old one closing.
		channel.closeFuture().addListener(f -> CHANNELS.remove(clientId, channel));
	}

	public static Channel getChannel(String deviceType, String deviceId) {
		return CHANNELS.get(deviceType + "/" + deviceId);
	}
}
