/*
 * Turns one frame into platform messages, and turns a reply message back into raw bytes. decode
 * hands the frame bytes to a WmDevice, which parses the records and supplies the reply bytes. The
 * reply is stored Base64-encoded under "response" in the params of every data message, so
 * MsgProcessor can echo it back and msgToBuf can decode it again. A channel that has no client id
 * yet first gets a DeviceConnectionMsg, so the device is registered ahead of its data messages in
 * the same list.
 */
package com.valdanix.xgb.das;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.das.DasConfig;
import com.valdanix.das.NettyUtil;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.DeviceGuid;
import com.valdanix.das.simple.ISimpleMsgResolver;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import jwm.device.lib.DeviceType;
import jwm.device.lib.WmDevice;
import jwm.device.lib.device.Record.WM5000L5Record;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("unchecked")
public class MsgResolver implements ISimpleMsgResolver {
	private static final Logger LOGGER = LoggerFactory.getLogger(MsgResolver.class);

	@Autowired
	private DasConfig dasConfig;

	@Override
	public List<IMsg> bufToMsg(ChannelHandlerContext ctx, ByteBuffer buf) {
		return decode(ctx, buf);
	}

	private List<IMsg> decode(ChannelHandlerContext ctx, ByteBuffer buf) {
		List<IMsg> msgList = Lists.newArrayList();

		WmDevice wmDevice = new WmDevice();
		// Copies everything from position to limit, which leaves buf fully consumed.
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);

		Map<String, Object> params = Maps.newHashMap();
		String deviceCode;
		String msgCode;

		// A new WmDevice is created for each frame, so the reader number, IMEI, type and response
		// read below come only from this frame.
		List<Object> dataList = wmDevice.parseData(bytes, bytes.length);

		deviceCode = wmDevice.getReaderNumber();

		params.put("imei", wmDevice.getImei());				

		// 未注册时处理链接消息
		if (NettyUtil.getClientId(ctx.channel()) == null) {
			addConnectionMsg(ctx, msgList, deviceCode);
		}
		
		/// 转换返回数据
		String response = Base64.getEncoder().encodeToString(wmDevice.getResponseBytes());
		params.put("response", response);

		// frameParams keeps the shared imei and response entries; WM5000L5 records each get a copy
		// so their fields stay apart, while a TIMING frame sends frameParams itself.
		Map<String, Object> frameParams = params;
		if (wmDevice.getDevicetype() == DeviceType.WM5000L5) {
			for (int i = 0; i < dataList.size(); i++) {
				// Each record gets its own map.
				params = Maps.newHashMap(frameParams);
				WM5000L5Record record = (WM5000L5Record) dataList.get(i);
				// Records of other types, and frames of other device types, produce no data
				// message, so the list can be empty or hold only the connection message.
				switch (record.getRecordtype()) {
				case Normal:
					msgCode = "readTag";
					params.put("guardId", record.getGuardID());
					// substring(2) drops the first two characters of the address id and throws if
					// the id is shorter than two.
					params.put("addressId", record.getAddressID().substring(2));
					params.put("rfidTime", record.getReadTime());
					params.put("information", record.getInformation());
					// Only tag reads carry the STAFF_RFID tag; alarm and low-voltage messages pass
					// null.
					addDeviceMsg(msgList, deviceCode, msgCode, params, BusinessDataEnum.STAFF_RFID);
					break;
				case ManuAlarm:
					msgCode = "manualAlarm";
					params.put("guardId", record.getGuardID());
					params.put("rfidTime", record.getReadTime());
					addDeviceMsg(msgList, deviceCode, msgCode, params, null);
					break;
				case LowVoltage:
					msgCode = "lowVoltage";
					params.put("guardId", record.getGuardID());
					params.put("rfidTime", record.getReadTime());
					params.put("information", record.getInformation());
					addDeviceMsg(msgList, deviceCode, msgCode, params, null);
					break;
				default:
					break;
				}
			}
		} else if(wmDevice.getDevicetype() == DeviceType.TIMING) {
			msgCode = "timing";
			addDeviceMsg(msgList, deviceCode, msgCode, params, null);
		}
		
		return msgList;
	}

	private void addConnectionMsg(ChannelHandlerContext ctx, List<IMsg> msgList, String deviceCode) {
		DeviceConnectionMsg dcMsg = new DeviceConnectionMsg();
		// Uses the same "XGBBB" type and reader number as addDeviceMsg, so the connection and the
		// data refer to one device.
		dcMsg.setSourceDevice("XGBBB", deviceCode);
		dcMsg.setTargetDevice(DeviceGuid.getCloudType(),DeviceGuid.getCloudNum());
		dcMsg.setConnected(true);
		dcMsg.setDasNodeId(dasConfig.getDasNodeId());
		dcMsg.setTerminalIp(NettyUtil.getChannelRemoteIP(ctx.channel()));
		msgList.add(dcMsg);
	}

	private void addDeviceMsg(List<IMsg> msgList, String sourceDeviceCode, String msgCode, Map<String, Object> paramMap, BusinessDataEnum tag) {
		DeviceMsg deviceMsg = DeviceMsg.newMsgToCloud(msgCode);
		deviceMsg.setSourceDevice("XGBBB", sourceDeviceCode);
		deviceMsg.setParams(paramMap);
		deviceMsg.setTag(tag);
		msgList.add(deviceMsg);
	}

	@Override
	public ByteBuffer msgToBuf(IMsg msg) {
		String response = (String) msg.getParams().get("response");
		byte[] bytes = Base64.getDecoder().decode(response);
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		// For 5 decoded bytes, wrap gives position 0 and limit 5; this moves position to 5, as if
		// the bytes had just been written, so remaining() is 0.
		byteBuffer.position(byteBuffer.limit());
		return byteBuffer;		
	}
}
