/*
 * Holds the node id, listening port and cloud address, injected by Spring from the das.node-id,
 * das.port and das.cloud-url properties.
 */
package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DasConfig {
	@Value("${das.node-id}")
	private String dasNodeId;

	/**
	 * AbsSimpleTcpServer binds its TCP listener to this port.
	 */
	@Value("${das.port}")
	private int port;

	@Value("${das.cloud-url}")
	private String cloudUrl;

	public String getDasNodeId() {
		return dasNodeId;
	}

	public int getPort() {
		return port;
	}

	public String getCloudUrl() {
		return cloudUrl;
	}
}
