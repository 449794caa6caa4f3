/*
 * Common view of every message: its source and target device, plus its parameters.
 */
package com.valdanix.das.msg;

import java.util.Map;

public interface IMsg {
	String getSourceDeviceType();

	String getSourceDeviceId();

	String getTargetDeviceType();

	String getTargetDeviceId();

	Map<String, Object> getParams();
}
