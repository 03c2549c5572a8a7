/*
 * Builds outgoing byte frames for a device protocol and parses incoming ones, where each frame
 * starts with a big-endian two-byte command code. The builder methods return arrays for a caller
 * to send, and the login and bind frames embed a six-byte code made by XOR-ing the device ID bytes
 * with the MAC bytes. processReceivedData reads the leading code and routes the frame to a
 * handler. A setting response reports success or failure through the DataTransmitCallback given to
 * the constructor. The parse methods return result objects, or null when the length or the leading
 * bytes don't match.
 */
package com.landato.wellnesscoach.a6bluetooth;

import android.util.Log;

import com.hiflying.commons.utils.ByteTool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ProtocolHandler {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_MTU = 512;
    private int currentMtu = 23;

    public void setCurrentMtu(int mtu) {
        // Caps the value at MAX_MTU: a request of 600 stores 512, while 185 is kept as it is.
        this.currentMtu = Math.min(mtu, MAX_MTU);
    }

    public int getCurrentMtu() {
        return currentMtu;
    }

    // 用户注册请求
    public byte[] buildRegisterCommand(String user) {
        // 硬编码协议数据
        return ByteBuffer.allocate(9)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x0001)
                .put((byte) 0x01)
                .put((byte) 0xAA)
                .put((byte) 0x14)
                .put((byte) 0x03)
                .put((byte) 0x25)
                .put((byte) 0x20)
                .put((byte) 0x01)
                .array();
    }

    // 生成设备ID方法
    private ByteBuffer generateDeviceId(String macAddress) {
        // 添加MAC地址有效性检查
        if (macAddress == null || macAddress.isEmpty()) {
            Log.e(TAG, "MAC地址为空");
            return ByteBuffer.allocate(0);
        }

        // Needs exactly six colon-separated parts, so any other count returns an empty buffer
        // instead of throwing.
        String[] macParts = macAddress.split(":");
        if (macParts.length != 6) {
            Log.e(TAG, "MAC地址格式不正确: " + macAddress);
            return ByteBuffer.allocate(0);
        }

        ByteBuffer deviceId = ByteBuffer.allocate(6);
        try {
            // 逆序处理MAC地址部分
            for (int i = macParts.length - 1; i >= 0; i--) {
                deviceId.put((byte) Integer.parseInt(macParts[i], 16));
            }
            // flip sets the limit to 6 and the position to 0, so readers get the six bytes from
            // the start.
            deviceId.flip();
            return deviceId;
        } catch (NumberFormatException e) {
            // A non-hex part such as "GG" ends up here, and any bytes already put are dropped
            // along with their buffer.
            Log.e(TAG, "MAC地址解析错误: " + e.getMessage());
            return ByteBuffer.allocate(0);
        }
    }

    // 数据接收处理
    public void processReceivedData(byte[] data) {
        if (data.length < 2) return;
        // Joins the first two bytes big-endian, so 0x48 followed by 0x03 gives 0x4803, the
        // heartbeat code.
        int header = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // Codes other than the three below are ignored without any log.
        switch (header) {
            case 0x0002:
                handleRegistrationResponse(data);
                break;
            case 0x4803: // 心跳包
                handleHeartbeat(data);
                break;
            case 0x1001: // 设置响应
                handleSettingResponse(data);
                break;
        }
    }

    private void handleHeartbeat(byte[] data) {
    }

    private void handleRegistrationResponse(byte[] data) {
        Log.w("handleRegistrationResponse: ", data.toString());
    }

    private void updateWeightDisplay(WeightData data) {
        boolean stable = data.isStable();
        Log.w("updateWeightDisplay: ", data.toString());
        switch (data.getType()) {
            case NORMAL:
                break;
            case KITCHEN_SCALE:
                break;
            case BABY_WEIGHT:
                break;
        }
    }

    public boolean sendData(byte[] data) {
        return false;
    }

    public byte[] buildSetUserInfoCommand(BlcUserInfo userInfo) {
        // The code plus nine fixed bytes fill all eleven bytes exactly, so array() returns the
        // whole frame.
        ByteBuffer buffer = ByteBuffer
                .allocate(11)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x1001);
        buffer.put((byte) 0x01);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x20);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0xB1);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x2C);
        buffer.put((byte) 0x00);
        return buffer.array();
    }

    private void handleSettingResponse(byte[] data) {
        // The frame needs at least five bytes, even though only indexes 0 to 3 are read.
        if (data.length < 5) {
            Log.e(TAG, "Invalid setting response length");
            return;
        }
        // processReceivedData only routes code 0x1001 here, so frames arriving by that path pass
        // this check.
        short cmd = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        // A status of 0x01 means success, and any other value calls onUserInfoSetFailed.
        byte status = data[3];

        if (cmd == 0x1001) {
            if (status == 0x01) {
                transmitCallback.onUserInfoSetSuccess();
            } else {
                transmitCallback.onUserInfoSetFailed();
            }
        }
    }

    private short convertHeight(float heightCm) {
        // The result fits a short only up to 327.67 cm, so 170.5 gives 17050, while larger inputs
        // wrap around.
        return (short) (heightCm * 100); // Convert to 1/100cm unit
    }

    private short convertWeight(float weightKg) {
        // The marker 0xFFFF is -1 as a short, and a valid 65.5 kg gives 6550, with inputs above
        // 327.67 wrapping.
        if (weightKg < 0) return (short) 0xFFFF; // Invalid weight
        return (short) (weightKg * 100); // Convert to 10g unit
    }


    // 时间同步请求
    public byte[] buildTimeSyncCommand(long utc, int tzOffset, TimeZone tz) {
        // The code, flag byte, seconds, hour offset and zone code fill 9 of the 15 bytes, and the
        // last six stay zero in the returned array.
        ByteBuffer buffer = ByteBuffer
                .allocate(15).order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x1002).put((byte) 0x38); // 0011 1000
        // Converts milliseconds to whole seconds, so 1,700,000,000,123 becomes 1,700,000,000.
        buffer.putInt((int) (utc / 1000));
        // tzOffset is in milliseconds and truncates toward zero: 28,800,000 gives 8, and
        // 19,800,000 (5.5 hours) gives 5.
        buffer.put((byte) (tzOffset / 3600000));
        buffer.put(encodeTimeZone(tz));
        return buffer.array();
    }

    private byte[] encodeTimeZone(TimeZone tz) {
        return new byte[]{getTimeZoneCode(tz.getID())};
    }

    // 时间同步响应解析
    public boolean parseTimeSyncResponse(byte[] response) {
        // The && chain short-circuits, so arrays shorter than five bytes return false before any
        // index is read.
        return (response.length >= 5 &&
                response[0] == 0x10 &&
                response[1] == 0x00 &&
                (short) (((response[2] & 0xFF) << 8) | (response[3] & 0xFF)) == 0x1002 &&
                response[4] == 0x01);
    }

    // 心跳包解析
    public HeartbeatData parseHeartbeat(byte[] data) {
        HeartbeatData hb = new HeartbeatData();
        try {
            // 验证数据有效性
            if (data == null || data.length < 8) {
                throw new IllegalArgumentException("Invalid heartbeat data");
            }

            // 解析字段掩码
            int tbm = (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
            // Fields follow the mask in fixed bit order starting at index 4, each present only if
            // its bit is set; with mask 0x0006 the MAC takes indexes 4 to 9 and the battery level
            // index 10.
            int pos = 4;

            // 解析SN字段
            if ((tbm & 0x01) != 0) {
                // The length byte is read unsigned (0–255) and counts UTF-8 bytes, not characters.
                int snLen = data[pos++] & 0xFF;
                hb.sn = new String(data, pos, snLen, StandardCharsets.UTF_8);
                pos += snLen;
            }

            // 解析MAC字段
            if ((tbm & 0x02) != 0) {
                // copyOfRange pads with zeros when fewer than six bytes remain, but throws once
                // pos is past the end.
                byte[] macBytes = Arrays.copyOfRange(data, pos, pos + 6);
                hb.macAddress = bytesToMac(macBytes);
                pos += 6;
            }

            // 解析电量字段
            if ((tbm & 0x04) != 0) {
                hb.batteryLevel = data[pos++] & 0xFF;
            }

            // 解析RSSI字段
            if ((tbm & 0x08) != 0) {
                // Read unsigned, so a raw byte 0xC4 gives 196, not -60.
                hb.rssi = data[pos++] & 0xFF;
            }

            // 解析时间戳
            if ((tbm & 0x10) != 0) {
                // wrap throws IndexOutOfBoundsException when fewer than four bytes remain from
                // pos, and the catch below handles it.
                ByteBuffer buffer = ByteBuffer.wrap(data, pos, 4)
                        .order(ByteOrder.BIG_ENDIAN);
                // The 1000L keeps the multiplication in long so that large second counts don't
                // overflow int.
                hb.timestamp = buffer.getInt() * 1000L; // 转换为毫秒
                pos += 4;
            }

            // Fields whose mask bits are clear keep the values HeartbeatData's constructor set.
            return hb;
        } catch (IndexOutOfBoundsException e) {
            // Only index overruns return null here; the IllegalArgumentException for null or short
            // data is not caught and reaches the caller.
            Log.e(TAG, "心跳包解析异常", e);
            return null;
        }
    }

    private String bytesToMac(byte[] macBytes) {
        if (macBytes == null || macBytes.length != 6) return "";
        // %02X prints a byte as unsigned hex, so (byte) 0xFF gives "FF" and 0x0A gives "0A".
        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                macBytes[0], macBytes[1], macBytes[2],
                macBytes[3], macBytes[4], macBytes[5]);
    }

    private byte getTimeZoneCode(String timeZone) {
        // Matches exact IDs only, so "GMT" or "Asia/Tokyo" fall to the default 0x00.
        switch (timeZone) {
            case "Asia/Shanghai":
                // 东八区
                return 0x01;
            case "Europe/London":
                // 格林尼治
                return 0x02;
            default:
                // 默认东0区
                return 0x00;
        }
    }

    public byte[] buildLoginCommand(String deviceId, String macAddress, byte boundUserCount, int tbm) {
        Log.w("buildLoginCommand: ", deviceId + "--->" + macAddress);
        // The code, auth code, user count and mask use 10 of the 11 bytes, so the last byte stays
        // zero.
        ByteBuffer buffer = ByteBuffer
                .allocate(11).order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x0007);

        byte[] authCode = generateAuthCode(deviceId, macAddress);
        buffer.put(authCode);
        // The cast keeps only the low 8 bits of tbm, so 0x1FF is sent as 0xFF.
        buffer.put(boundUserCount)
                .put((byte) tbm);
        return buffer.array();

    }

    public byte[] buildBindCommand(String deviceId, String macAddress, byte targetUser) {
        // The target user comes before the auth code here, unlike in the login frame; 10 bytes are
        // written and the last five stay zero.
        return ByteBuffer.allocate(15)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x0003)
                .put(targetUser)
                .put(generateAuthCode(deviceId, macAddress))
                .put((byte) 0x01)
                .array();
    }

    public static class LoginResponse {
        public boolean success;
        public String authCode;
        public int workType;
        public int platform;
    }

    public static class BindResult {
        public boolean success;
        public byte userNumber;
        public int errorCode;
    }

    private byte[] generateAuthCode(String deviceId, String macAddress) {

        // deviceId must decode to at least six bytes, because the loop below reads indexes 0 to 5.
        byte[] idBytes = ByteTool.hexStringToBytes(deviceId);
        for (byte idByte : idBytes) {
            Log.w(TAG, "deviceBytes: " + idByte);

        }
        // MAC bytes stay in string order here, unlike generateDeviceId, which reverses them.
        byte[] macBytes = parseMacAddress(macAddress);
        for (byte macByte : macBytes) {
            Log.w(TAG, "macBytes: " + macByte);

        }
        Log.w("generateAuthCode: ",
                deviceId + "----" +
                        ">" + macAddress + "----" +
                        ">" + idBytes + "----" +
                        ">" + macBytes);

        byte[] authCode = new byte[6];
        for (int i = 0; i < 6; i++) {
            // For example, an ID byte 0x12 XOR a MAC byte 0x34 gives 0x26.
            authCode[i] = (byte) (idBytes[i] ^ macBytes[i]);
            Log.w("generateAuthCode: ",
                    authCode[i] + "");
        }
        return authCode;
    }

    public LoginResponse parseLoginResponse(byte[] data) {
        // Index 2 holds the status, 3 to 6 an auth code that becomes 8 hex characters, and 7 and 8
        // are sign-extended, so 0x80 reads as -128.
        if (data.length < 9 || data[0] != 0x00 || data[1] != 0x08) return null;

        LoginResponse resp = new LoginResponse();
        resp.success = (data[2] == 0x01);
        resp.authCode = bytesToHex(Arrays.copyOfRange(data, 3, 7));
        resp.workType = data[7];
        resp.platform = data[8];
        return resp;
    }

    public BindResult parseBindResponse(byte[] data) {
        if (data.length < 4 || data[0] != 0x00 || data[1] != 0x04) return null;

        BindResult result = new BindResult();
        result.success = (data[2] == 0x01);
        result.userNumber = data[3];
        // Byte 4 holds the error code only on failure and only when it is present; otherwise the
        // code is 0.
        result.errorCode = (result.success || data.length < 5) ? 0 : data[4];
        return result;
    }

    private static byte[] parseMacAddress(String macStr) {
        // Fewer than six parts throw ArrayIndexOutOfBoundsException, non-hex parts throw
        // NumberFormatException, and extra parts are ignored.
        String[] parts = macStr.split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Writes two uppercase digits per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * Only onUserInfoSetSuccess and onUserInfoSetFailed are called from this class.
     */
    public interface DataTransmitCallback {
        void onTransmitComplete();
        void onNeedResendFrames(List<Integer> missingFrames);
        void onUserInfoSetSuccess();

        void onUserInfoSetFailed();
    }

    private final DataTransmitCallback transmitCallback;

    public ProtocolHandler(DataTransmitCallback callback) {
        // handleSettingResponse calls this callback without a null check, so a non-null callback
        // is needed before setting responses arrive.
        this.transmitCallback = callback;
    }

}
