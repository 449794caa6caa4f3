/*
 * Replies to each inbound message by sending a cloud-originated DeviceMsg back to the device it
 * came from. The reply carries over the Base64 "response" string that MsgResolver.decode stored,
 * under the same key that MsgResolver.msgToBuf reads.
 */
package com.valdanix.xgb.das;

import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unchecked")
public class MsgProcessor implements InboundMsgProcessor {
	@Autowired
	MsgSender msgSender;

	@Override
	public boolean processInboundMsg(IMsg msg, boolean hasThrow) {
		// 返回数据
		DeviceMsg res = DeviceMsg.newMsgFromCloud();
		res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
		res.put("response", msg.getParams().get("response"));
		msgSender.sendMsg(res);

		return true;
	}
}
