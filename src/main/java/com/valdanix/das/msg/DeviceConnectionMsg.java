/*
 * Reports a device connection. It has only setters, so its fields reach the cloud JSON through
 * AbsMsg's field visibility.
 */
package com.valdanix.das.msg;

public class DeviceConnectionMsg extends AbsMsg {
	private boolean connected;
	private String dasNodeId;
	private String terminalIp;

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setDasNodeId(String dasNodeId) {
		this.dasNodeId = dasNodeId;
	}

	public void setTerminalIp(String terminalIp) {
		this.terminalIp = terminalIp;
	}
}
