/*
 * Plugs XgbDecoder into the shared TCP server as its frame decoder, returning a fresh instance on
 * every call.
 */
package com.valdanix.xgb.das;

import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.stereotype.Component;

@Component
public class XgbServer extends AbsSimpleTcpServer {
	
	@Override
	protected ByteToMessageDecoder getFrameDecoder() {
		return new XgbDecoder();
	}
}
