/*
 * Routes an outgoing message by its target type. A cloud target is serialized to JSON and POSTed
 * to the configured cloud URL, blocking until the answer arrives. Any other target is written to
 * the device's registered channel. A failed POST surfaces as IllegalStateException, and a device
 * without an open channel gets nothing.
 */
package com.valdanix.das.bean;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;

import io.netty.channel.Channel;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgSender {
	private final HttpClient httpClient = HttpClient.newHttpClient();

	@Autowired
	private DasConfig dasConfig;

	@Autowired
	private ObjectMapper objectMapper;

	public void sendMsg(IMsg msg) {
		if (DeviceGuid.getCloudType().equals(msg.getTargetDeviceType())) {
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(dasConfig.getCloudUrl()))
						.header("Content-Type", "application/json")
						.POST(HttpRequest.BodyPublishers.ofByteArray(objectMapper.writeValueAsBytes(msg))).build();
				// The answer's body is discarded and its status is not inspected, so any HTTP
				// status counts as delivered here.
				httpClient.send(request, HttpResponse.BodyHandlers.discarding());
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("cloud not reached: " + e, e);
			}
			return;
		}
		// The lookup key is rebuilt as type/id, matching what NettyUtil.register stored when the
		// device connected.
		Channel channel = NettyUtil.getChannel(msg.getTargetDeviceType(), msg.getTargetDeviceId());
		if (channel != null) {
			channel.writeAndFlush(msg);
		}
	}
}
