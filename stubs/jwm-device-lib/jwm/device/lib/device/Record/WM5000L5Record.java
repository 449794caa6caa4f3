// Stand-in for the reader maker's unpublished device library: one record of a WM5000L5 frame.
package jwm.device.lib.device.Record;

public record WM5000L5Record(RecordType getRecordtype, String getGuardID, String getAddressID, String getReadTime,
		String getInformation) {
	public enum RecordType {
		Normal, ManuAlarm, LowVoltage
	}
}
