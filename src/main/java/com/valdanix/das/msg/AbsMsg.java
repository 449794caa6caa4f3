/*
 * Base message holding source and target device plus a params map, with a type and an id for each
 * device. Field visibility also lets subclasses without getters be serialized from their private
 * fields.
 */
package com.valdanix.das.msg;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.util.HashMap;
import java.util.Map;

// Sent to the cloud as JSON with all its fields.
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public abstract class AbsMsg implements IMsg {
	private String sourceDeviceType;
	private String sourceDeviceId;
	private String targetDeviceType;
	private String targetDeviceId;
	/**
	 * getParams returns this same map, so a caller adding entries changes the message itself.
	 */
	protected Map<String, Object> params = new HashMap<>();

	public void setSourceDevice(String type, String id) {
		sourceDeviceType = type;
		sourceDeviceId = id;
	}

	/**
	 * MsgSender routes on the type set here: the cloud type goes over HTTP, and any other type
	 * goes to the device's channel.
	 */
	public void setTargetDevice(String type, String id) {
		targetDeviceType = type;
		targetDeviceId = id;
	}

	@Override
	public String getSourceDeviceType() {
		return sourceDeviceType;
	}

	@Override
	public String getSourceDeviceId() {
		return sourceDeviceId;
	}

	@Override
	public String getTargetDeviceType() {
		return targetDeviceType;
	}

	@Override
	public String getTargetDeviceId() {
		return targetDeviceId;
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}
}
