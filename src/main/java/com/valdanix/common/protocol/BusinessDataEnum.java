/*
 * Labels the kind of business data a DeviceMsg carries.
 */
package com.valdanix.common.protocol;

public enum BusinessDataEnum {
	STAFF_RFID
}
