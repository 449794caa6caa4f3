/*
 * Turns a byte array into an uppercase hex string, two digits per byte.
 */
package com.valdanix.common.protocol;

import java.util.HexFormat;

public class ByteUtil {
	public static String bytesToHexString(byte[] bytes) {
		return HexFormat.of().withUpperCase().formatHex(bytes);
	}
}
