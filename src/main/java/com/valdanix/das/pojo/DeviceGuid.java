/*
 * Fixed type and number identifying the cloud as a message endpoint.
 */
package com.valdanix.das.pojo;

public class DeviceGuid {
	public static String getCloudType() {
		return "CLOUD";
	}

	public static String getCloudNum() {
		return "0";
	}
}
