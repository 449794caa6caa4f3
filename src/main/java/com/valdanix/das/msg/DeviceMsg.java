/*
 * Carries one business event, named by a message code and an optional tag, with its details in
 * params. The factories preset the cloud as either the target or the source.
 */
package com.valdanix.das.msg;

import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.pojo.DeviceGuid;

import java.util.Map;

public class DeviceMsg extends AbsMsg {
	private String msgCode;
	private BusinessDataEnum tag;

	public static DeviceMsg newMsgToCloud(String msgCode) {
		DeviceMsg msg = new DeviceMsg();
		msg.msgCode = msgCode;
		msg.setTargetDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		return msg;
	}

	public static DeviceMsg newMsgFromCloud() {
		DeviceMsg msg = new DeviceMsg();
		msg.setSourceDevice(DeviceGuid.getCloudType(), DeviceGuid.getCloudNum());
		return msg;
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * Replaces the map rather than copying it, so later put calls write into the caller's map.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public void setTag(BusinessDataEnum tag) {
		this.tag = tag;
	}
}
