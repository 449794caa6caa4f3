// Stand-in for the reader maker's unpublished device library. Frame: D5 D5, an ASCII body, 0D 0A.
// Body: TYPE,readerNumber,imei and, for WM5000L5, one field a record:
// kind;guardId;addressId;readTime;information, kind being Normal, ManuAlarm or LowVoltage.
// Reply: D5 D5 "readerNumber,N" 0D 0A, N the count of records; for TIMING, the reader's number and
// the local time.
package jwm.device.lib;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import jwm.device.lib.device.Record.WM5000L5Record;

public class WmDevice {
	private DeviceType devicetype;
	private String readerNumber;
	private String imei;
	private byte[] responseBytes;

	public List<Object> parseData(byte[] bytes, int length) {
		String[] fields = new String(bytes, 2, length - 4, StandardCharsets.US_ASCII).split(",");
		devicetype = DeviceType.valueOf(fields[0]);
		readerNumber = fields[1];
		imei = fields[2];
		List<Object> records = new ArrayList<>();
		if (devicetype == DeviceType.WM5000L5) {
			for (int i = 3; i < fields.length; i++) {
				String[] p = fields[i].split(";", -1);
				records.add(new WM5000L5Record(WM5000L5Record.RecordType.valueOf(p[0]), p[1], p[2], p[3], p[4]));
			}
		}
		String reply = devicetype == DeviceType.TIMING
				? LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
				: String.valueOf(records.size());
		responseBytes = ("\u00d5\u00d5" + readerNumber + "," + reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
		return records;
	}

	public DeviceType getDevicetype() {
		return devicetype;
	}

	public String getReaderNumber() {
		return readerNumber;
	}

	public String getImei() {
		return imei;
	}

	public byte[] getResponseBytes() {
		return responseBytes;
	}
}
