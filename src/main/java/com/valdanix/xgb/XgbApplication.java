/*
 * Builds the Spring application context first, then takes the XgbServer bean out of it and starts
 * it, so the server only starts once every bean is wired.
 */
package com.valdanix.xgb;

import com.valdanix.common.VortexApplication;
import com.valdanix.xgb.das.XgbServer;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

@VortexApplication
public class XgbApplication {
	public static void main(String[] args) {
		ApplicationContext ctx = SpringApplication.run(XgbApplication.class);
		XgbServer server = ctx.getBean(XgbServer.class);
		server.start();
	}
}
