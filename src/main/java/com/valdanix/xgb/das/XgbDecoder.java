/*
 * Cuts the TCP byte stream into frames that begin with D5 D5 and end with 0D 0A. On each call,
 * bytes before the first start marker are dropped. Everything from that marker up to the chosen
 * end marker is then passed on as one ByteBuf. When no end marker has arrived yet, the bytes stay
 * buffered for a later call. A 0D 0A pair preceded by FF does not count as an end.
 */
package com.valdanix.xgb.das;

import com.valdanix.common.protocol.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XgbDecoder extends ByteToMessageDecoder {
	private static final Logger LOGGER = LoggerFactory.getLogger(XgbDecoder.class);

	// 最短数据
	private static final int MIN_FRAME_LENGTH = 4;

	// 最大数据
	private static final int MAX_FRAME_LENGTH = 20 * 1024;

	// 起始符
	private static final byte[] START = { (byte) 0xd5, (byte) 0xd5 };

	// 终止符
	private static final byte[] END = { (byte) 0x0d, (byte) 0x0a };

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		int readableBytes = in.readableBytes();
		in.markReaderIndex();

		// Fewer than four bytes are left unread, so ByteToMessageDecoder keeps them and calls
		// again once more data arrives.
		if (readableBytes < MIN_FRAME_LENGTH) { // data not enough
			return;
		} else if (readableBytes > MAX_FRAME_LENGTH) { // too much data, drop
														// these data
			byte[] tempBytes = new byte[readableBytes];
			in.readBytes(tempBytes);
			LOGGER.error("data[{}] more than max length[{}], drop", ByteUtil.bytesToHexString(tempBytes), MAX_FRAME_LENGTH);
		}

		int startIndex = findFirstHead(in, in.readerIndex(), in.writerIndex());

		// 没有找到start头
		if (startIndex == -1) {
			byte[] tempBytes = new byte[in.writerIndex() - in.readerIndex()];
			in.readBytes(tempBytes);
			LOGGER.error("data[{}] can not find start, drop", ByteUtil.bytesToHexString(tempBytes));
			return;
		}

		// 丢弃找到start之前的数据
		if (startIndex > in.readerIndex()) {
			byte[] tempBytes = new byte[startIndex - in.readerIndex()];
			in.readBytes(tempBytes);
			LOGGER.error("data[{}] can not find start, drop", ByteUtil.bytesToHexString(tempBytes));
		}

		// The search begins at the start marker; with two frames D5 D5 … 0D 0A D5 D5 … 0D 0A, the
		// first tail is followed by D5 D5, so only the first frame is emitted and the second is
		// left for a following call.
		int endIndex = findLastEffictiveTail(in, in.readerIndex(), in.writerIndex());
		if (endIndex > 0) {
			// endIndex points at the 0D, so adding 2 includes 0D 0A; a start at 0 and 0D at 10
			// gives 12 bytes.
			byte[] messageBytes = new byte[endIndex + 2 - in.readerIndex()];
			in.readBytes(messageBytes);

			ByteBuf frame = Unpooled.wrappedBuffer(messageBytes);
			out.add(frame);
		} else {
			byte[] tempBytes = new byte[in.writerIndex() - in.readerIndex()];
			// getBytes does not move the reader index, so the partial frame stays buffered.
			in.getBytes(in.readerIndex(), tempBytes);
			
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("not yet: " + ByteUtil.bytesToHexString(tempBytes));
			}
		}
	}
	
	private int findFirstHead(ByteBuf buff, int start, int end) {
		for (int i = start; i < end - 1; i++) {
			if (buff.getByte(i) == START[0] && buff.getByte(i + 1) == START[1]) {
				return i;
			}
		}
		return -1;
	}

	private int findFirstTail(ByteBuf buff, int start, int end) {
		for (int i = start; i < end - 1; i++) {
			if (buff.getByte(i) == END[0] && buff.getByte(i + 1) == END[1] && buff.getByte(i - 1) != (byte) 0xFF) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first end marker directly followed by a start marker; otherwise the last end
	 * marker found; otherwise -1.
	 */
	private int findLastEffictiveTail(ByteBuf buff, int start, int end) {
		int index = -1;		
		
		for (int i = start; i < end - 1; i++) {
			if (buff.getByte(i) == END[0] && buff.getByte(i + 1) == END[1] && buff.getByte(i - 1) != (byte) 0xFF) {
				index = i;
				// index < end - 3 keeps index + 3 inside the written bytes before the start marker
				// is checked.
				if (index < end - 3 && buff.getByte(index + 2) == START[0] && buff.getByte(index + 3) == START[1]) {					
					return index;
				}
			}
		}
		return index;
	}
}
