/*
 * Boots the application against a local HTTP server acting as the cloud, then drives one reader
 * connection over TCP. The test checks the bytes replied to the reader and, in order, the JSON
 * bodies posted: one connection message, one message per record, and one for the clock request.
 * With the cloud stopped, the reader must still get its reply while nothing is posted.
 */
package com.valdanix.xgb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class XgbApplicationTest {
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

	/**
	 * Waits up to ten seconds for the next posted body and compares only the keys named in
	 * expected, so extra message fields do not fail the check.
	 */
	private void assertCloudGets(Map<String, Object> expected) throws Exception {
		Map<String, Object> msg = new ObjectMapper().readValue(bodies.poll(10, TimeUnit.SECONDS), Map.class);
		assertEquals(expected, Maps.filterKeys(msg, expected::containsKey));
	}

	private static String send(Socket socket, String body, int replyLength) throws Exception {
		socket.getOutputStream().write(("\u00d5\u00d5" + body + "\r\n").getBytes("ISO-8859-1"));
		// Blocks until exactly replyLength bytes arrive, or the ten-second socket timeout throws.
		return new String(socket.getInputStream().readNBytes(replyLength), "ISO-8859-1");
	}

	@Test
	void readerFramesReachCloudAndGetReplies() throws Exception {
		// Port 0 takes a free port, which is read back below for das.cloud-url.
		HttpServer cloud = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cloud.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		cloud.start();
		// Set before main so that Spring resolves them into DasConfig.
		System.setProperty("das.port", "19000");
		System.setProperty("das.cloud-url", "http://localhost:" + cloud.getAddress().getPort() + "/");
		XgbApplication.main(new String[0]);

		try (Socket socket = new Socket("localhost", 19000)) {
			socket.setSoTimeout(10000);
			String reply = "\u00d5\u00d5R001,3\r\n";
			String imei = "860000000000001";
			// Three records yield three replies of ten bytes each ("R001,3" plus the header and
			// tail bytes), which gives the 30 read here.
			assertEquals(reply.repeat(3), send(socket, "WM5000L5,R001," + imei + ",Normal;G01;AB1234;2026-12-17 12:00:00;gate,"
					+ "ManuAlarm;G02;AB1235;2026-12-17 12:01:00;,LowVoltage;G03;AB1236;2026-12-17 12:02:00;low", 30));
			assertCloudGets(Map.of("sourceDeviceType", "XGBBB", "sourceDeviceId", "R001", "connected", true, "dasNodeId", "1",
					"terminalIp", "127.0.0.1"));
			String response = Base64.getEncoder().encodeToString(reply.getBytes("ISO-8859-1"));
			assertCloudGets(Map.of("msgCode", "readTag", "tag", "STAFF_RFID", "params", Map.of("imei", imei, "response", response,
					"guardId", "G01", "addressId", "1234", "rfidTime", "2026-12-17 12:00:00", "information", "gate")));
			assertCloudGets(Map.of("msgCode", "manualAlarm", "params", Map.of("imei", imei, "response", response, "guardId", "G02",
					"rfidTime", "2026-12-17 12:01:00")));
			assertCloudGets(Map.of("msgCode", "lowVoltage", "params", Map.of("imei", imei, "response", response, "guardId", "G03",
					"rfidTime", "2026-12-17 12:02:00", "information", "low")));

			// Registered already: the clock request makes no connection message.
			assertTrue(send(socket, "TIMING,R001," + imei, 28).matches("\u00d5\u00d5R001,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\r\n"));
			// The clock reply checked above is 28 bytes: a 2-byte header, "R001," (5), a
			// 19-character timestamp and a 2-byte tail.
			assertCloudGets(Map.of("msgCode", "timing"));

			cloud.stop(0);
			// A one-record frame still gets its 10-byte reply even though the cloud POST fails,
			// and nothing is queued.
			assertEquals("\u00d5\u00d5R001,1\r\n", send(socket, "WM5000L5,R001," + imei + ",Normal;G01;AB1234;2026-12-17 12:03:00;", 10));
			assertNull(bodies.poll());
		}
	}
}
