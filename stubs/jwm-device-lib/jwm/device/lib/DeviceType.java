// Stand-in for the reader maker's unpublished device library: the reader kinds MsgResolver uses.
package jwm.device.lib;

public enum DeviceType {
	WM5000L5, TIMING
}
