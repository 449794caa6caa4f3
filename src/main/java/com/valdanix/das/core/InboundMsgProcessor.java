/*
 * Receives each inbound DeviceMsg after forwarding, with a flag for whether forwarding threw.
 */
package com.valdanix.das.core;

import com.valdanix.das.msg.IMsg;

public interface InboundMsgProcessor {
	boolean processInboundMsg(IMsg msg, boolean hasThrow);
}
