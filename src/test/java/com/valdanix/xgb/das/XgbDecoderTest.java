/*
 * Feeds hex chunks through an embedded channel holding only XgbDecoder and reads back the frames
 * it emits. A frame runs from a D5 D5 header to a 0D 0A tail. Partial frames are held until
 * complete, bytes before a header are dropped, and two frames in one write come out separately.
 */
package com.valdanix.xgb.das;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class XgbDecoderTest {
	private final EmbeddedChannel channel = new EmbeddedChannel(new XgbDecoder());

	private void write(String hex) {
		channel.writeInbound(Unpooled.wrappedBuffer(HexFormat.of().parseHex(hex)));
	}

	private String read() {
		ByteBuf frame = channel.readInbound();
		return frame == null ? null : ByteBufUtil.hexDump(frame);
	}

	@Test
	void splitFrameComesOutOnceWhole() {
		write("d5d54142");
		assertNull(read());
		write("430d0a");
		assertEquals("d5d54142430d0a", read());
		assertNull(read());
	}

	@Test
	void bytesWithoutHeaderAreDropped() {
		write("01020304");
		assertNull(read());
		write("0506d5d5410d0a");
		assertEquals("d5d5410d0a", read());
	}

	@Test
	void twoFramesInOneWriteComeOutAsTwo() {
		write("d5d5410d0ad5d5420d0a");
		assertEquals("d5d5410d0a", read());
		assertEquals("d5d5420d0a", read());
	}

	/**
	 * A 0D 0A right after FF does not end the frame, so the frame runs on to the next tail.
	 */
	@Test
	void tailAfterFfIsNotATail() {
		write("d5d541ff0d0a");
		assertNull(read());
		write("420d0a");
		assertEquals("d5d541ff0d0a420d0a", read());
	}
}
