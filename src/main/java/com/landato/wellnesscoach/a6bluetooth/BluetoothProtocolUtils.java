/*
 * Builds command payloads for a Bluetooth LE scale and routes its notifications to a
 * ProtocolListener. Every builder returns a big-endian payload that begins with a two-byte command
 * code. sendData wraps longer payloads in a 0x10-and-length header, records their command code in
 * Currentcommand and hands the bytes to a BleControllerCallback to write. processReceivedData
 * takes the command code from reply bytes 2–3, or from bytes 4–5 when those echo Currentcommand,
 * and dispatches to a handler that calls the listener. Three-byte 00 01 01 replies carry no code
 * of their own, so they are read against Currentcommand; the bind reply likewise reports userNo,
 * which buildBindCommand sets.
 */
package com.landato.wellnesscoach.a6bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * All members are static, and the only mutable state is userNo and Currentcommand, which every
 * caller shares.
 */
public class BluetoothProtocolUtils {
    private static final String TAG = "BluetoothProtocolUtils";
    public static final short CMD_REGISTER = 0x0001;
    /**
     * Holds the same value as CMD_REGISTER, 0x0001; buildAutoReplyCommand sends its low byte after
     * a 0x00 and before a trailing 0x01.
     */
    public static final short CMD_AUTO_REPLY = 0x0001;
    public static final short CMD_BIND = 0x0003;
    public static final short CMD_LOGIN = 0x0008;
    public static final short CMD_SET_USER_INFO = 0x1001;
    public static final short CMD_SYNC_TIME = 0x1002;
    public static final short CMD_SET_UNIT = 0x1004;
    public static final short CMD_SYNC_WEIGHT = 0x4801;
    public static final short CMD_HEARTBEAT = 0x4803;

    private static final int KITCHEN_WEIGHT_OFFSET = 28;
    private static final int KITCHEN_SCALE_UNIT_OFFSET = 27;

    /**
     * Last user index passed to buildBindCommand; handleBindResponse reports it as the bind
     * result's user index, since no user index is read from the reply.
     */
    static byte userNo;
    /**
     * Command code of the last payload sendData framed, as its first two bytes. It stays {0, 0}
     * until the first framed send and is never cleared. processReceivedData uses it both to match
     * echoed codes and to interpret three-byte acknowledgements.
     */
    static byte[] Currentcommand = new byte[2];

    /**
     * Callbacks run synchronously inside processReceivedData, on whichever thread calls it; each
     * packet raises at most one callback.
     */
    public interface ProtocolListener {
        void onRegistrationSuccess();

        void onLoginSuccess();

        void onInitialize();

        void onInitializeSuccess();

        void onLoginResult(int deviceSubType, byte[] macBytes, int loginResult);

        void onHeartbeatReceived(HeartbeatData data);

        /**
         * userIndex comes from userNo, not from the packet; errorCode is 0 on success and the raw
         * status byte otherwise.
         */
        void onBindResult(boolean isSuccess, byte userIndex, int errorCode);

        void onWeightDataReceived(WeightData packet);

        void onUserInfoSetSuccess();

        void onUserInfoSetFailed();

        void onError(String message);
    }

    /**
     * Nine bytes: command 0x0001, the six device-id bytes, then 0x01. A deviceId longer than six
     * bytes overflows the buffer and throws BufferOverflowException, and a shorter one leaves
     * zeros after the 0x01.
     */
    public static byte[] buildRegisterCommand(byte[] deviceId) {
        return ByteBuffer.allocate(9)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_REGISTER)
                .put(deviceId)
                .put((byte) 0x01)
                .array();
    }

    /**
     * Only the low eight bits of deviceId are sent, so 0x102 produces the payload 10 04 02.
     */
    public static byte[] buildUnitCommand(int deviceId) {
        return ByteBuffer.allocate(3)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_SET_UNIT)
                .put((byte) deviceId)
                .array();
    }

    /**
     * Eleven bytes in order: command 0x0008, a fixed 0x01, the six device-id bytes, the action
     * byte and a fixed 0x02; deviceId must be six bytes for this layout to line up.
     */
    public static byte[] buildLoginCommand(byte action, byte[] deviceId) {
        ByteBuffer buffer = ByteBuffer.allocate(11)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_LOGIN);

        buffer.put((byte) 0x01);
        buffer.put(deviceId);
        buffer.put(action);
        buffer.put((byte) 0x02);
        return buffer.array();
    }

    /**
     * Besides returning 00 03, userId, 01, this stores userId in userNo. A bind reply handled
     * later therefore reports the index of the most recently built bind command, whether or not
     * that command was sent.
     */
    public static byte[] buildBindCommand(byte userId) {
        ByteBuffer buffer = ByteBuffer.allocate(4)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_BIND)
                .put(userId)
                .put((byte) 0x01);
        userNo = userId;
        return buffer.array();
    }

    /**
     * Eleven bytes: command 0x1001, then user number, gender, age, a zero, height times 100,
     * athlete flag, a zero, sport level and a trailing zero; each value is cast to a byte, keeping
     * only its low eight bits.
     */
    public static byte[] buildSetUserInfoCommand(BlcUserInfo userInfo) {
        ByteBuffer buffer = ByteBuffer.allocate(11)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_SET_USER_INFO);

        buffer.put((byte) userInfo.userNumber)
                .put((byte) userInfo.gender)
                .put((byte) userInfo.age)
                .put((byte) 0)
                .put((byte) (userInfo.height * 100))
                .put((byte) (userInfo.isAthlete ? 0x01 : 0x00))
                .put((byte) 0)
                .put((byte) userInfo.sportLevel)
                .put((byte) 0);

        return buffer.array();
    }

    /**
     * Four bytes 48 01, userId, 01; userId keeps only its low eight bits.
     */
    public static byte[] buildSyncWeightCommand(int userId) {
        short subCommand = CMD_SYNC_WEIGHT;

        return ByteBuffer.allocate(4)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(subCommand)
                .put((byte) userId)
                .put((byte) 0x01)
                .array();
    }

    /**
     * Produces 00 01 01. Because it is three bytes with a leading 0x00, sendData writes it
     * unframed and leaves Currentcommand untouched. These are the same three bytes
     * isHeartReatReplyCommand recognizes in incoming data.
     */
    public static byte[] buildAutoReplyCommand() {
        return new byte[]{0x00, (byte) (CMD_AUTO_REPLY & 0xFF), 0x01};
    }

    /**
     * Fifteen-byte buffer: command 0x1002, a fixed 0x38, Unix seconds as a 32-bit big-endian int,
     * the UTC offset in whole hours, and zeros in the remaining seven bytes.
     */
    public static byte[] buildTimeSyncCommand(long timestamp, TimeZone timeZone) {
        ByteBuffer buffer = ByteBuffer.allocate(15)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort(CMD_SYNC_TIME);

        buffer.put((byte) 0x38);
        // Milliseconds become whole seconds by truncating division before narrowing to int, so
        // 5,999 ms is sent as 5.
        buffer.putInt((int) (timestamp / 1000));

        // getOffset includes daylight saving at the given time, and integer division truncates
        // toward zero: +5:30 gives 5, and -3:30 gives -3, sent as 0xFD.
        int offsetHours = (int) (timeZone.getOffset(timestamp) / (1000 * 60 * 60));
        buffer.put((byte) offsetHours);

        // Writes four zero bytes explicitly; bytes 12 to 14 are never written and stay zero from
        // allocate.
        buffer.put(new byte[4]);

        return buffer.array();
    }

    /**
     * Eight bytes: command 0x000A, a fixed 0x08, the current Unix seconds and a fixed 0x50. Once
     * sendData frames it, Currentcommand holds 00 0A, which lets a later 00 01 01 reply raise
     * onInitializeSuccess.
     */
    public static byte[] buildInitializeCommand() {
        long unixTime = System.currentTimeMillis() / 1000;

        return ByteBuffer.allocate(8)
                .order(ByteOrder.BIG_ENDIAN)
                .putShort((short) 0x000a)
                .put((byte) 0x08)
                .putInt((int) unixTime)
                .put((byte) 0x50)
                .array();
    }

    public static void processReceivedData(
            BluetoothGattCharacteristic characteristic,
            byte[] packet,
            ProtocolListener listener
    ) {
        if (packet == null || packet.length < 2) return;
        logData("收到数据", packet);
        // Packets under four bytes have no room for a command code at bytes 2–3, so they go to the
        // acknowledgement check instead.
        if (packet.length > 3) {
            short command = 0;
            Log.w("processReceivedData: ", Currentcommand[0] + "--->" + Currentcommand[1] + "---->" + (packet.length > 4 ? packet[4] : "") + "--->");
            // 回复内容与当前发送的命令一致时，按当前命令处理
            if (packet.length > 5 && Currentcommand[0] == packet[4] && Currentcommand[1] == packet[5] && Currentcommand[0] != 0 & Currentcommand[1] != 0) {
                // Both recorded bytes must be nonzero, so only codes such as 0x1001 or 0x4801 take
                // this path; 0x0003, 0x0008 and 0x000A fall through to bytes 2–3. Example: after
                // sendData framed 10 01 ..., a reply of six or more bytes whose bytes 4–5 are 10
                // 01 is dispatched as CMD_SET_USER_INFO, whatever bytes 2–3 hold.
                command = (short) (((packet[4] & 0xff) << 8) | (packet[5] & 0xff));
                Log.w(TAG, "processReceivedData: " + command);
            } else {
                // The default position of the code: a reply whose bytes 2–3 are 00 07 yields
                // 0x0007 and goes to the login handler.
                command = (short) (((packet[2] & 0xff) << 8) | (packet[3] & 0xff));

            }
            Log.w("processReceivedData: ", command + "");
            // Codes with no case fall out of the switch without any callback.
            switch (command) {
                case 0x0002:
                    // A registration reply that fails the check raises no callback at all, not
                    // onError.
                    if (isRegistrationSuccess(packet)) {
                        listener.onRegistrationSuccess();
                    }
                    break;
                case 0x0007:
                    handleLoginResponse(packet, listener);
                    break;
                case 0x0004:
                    handleBindResponse(packet, listener);
                    break;
                case CMD_HEARTBEAT:
                    handleHeartbeat(packet, listener);
                    break;
                // A null result from WeightParser.parse raises no callback.
                case 0x4802:
                    WeightData weightData = WeightParser.parse(packet);
                    if (weightData != null) {
                        listener.onWeightDataReceived(weightData);
                    }
                    break;
                case CMD_SET_USER_INFO:
                    handleSettingResponse(packet, listener);
                    break;
                case 0x0009: // Handle initialize packet
                    if (isInitialize(packet)) listener.onInitialize();
                    break;
            }
        } else {
            // Reached for two- and three-byte packets; the check needs three bytes, so a two-byte
            // packet ends here without a callback.
            if (isHeartReatReplyCommand(packet)) {
                Log.w("onCharacteristicChanged: ", Currentcommand[0] + "---->" + Currentcommand[1]);
                // 00 0A is the initialize command's code. Because Currentcommand is not cleared, a
                // second acknowledgement before the next framed send raises the same callback
                // again.
                if (Currentcommand[0] == 0 && Currentcommand[1] == 10) {
                    listener.onInitializeSuccess();
                }
                // 00 08 is the code buildLoginCommand writes.
                if (Currentcommand[0] == 0 && Currentcommand[1] == 8) {
                    listener.onLoginSuccess();

                }
            }
        }
    }

    /**
     * Only the first three bytes are compared; processReceivedData calls this only for packets of
     * at most three bytes.
     */
    private static boolean isHeartReatReplyCommand(byte[] packet) {
        return packet != null && packet.length >= 3
                && packet[0] == 0x00
                && packet[1] == 0x01
                && packet[2] == 0x01;
    }

    /**
     * Checks the fixed header 10 03 00 09 and needs at least five bytes, although byte 4 onward is
     * not examined.
     */
    private static boolean isInitialize(byte[] packet) {
        if (packet == null || packet.length < 5) return false;
        Log.w("isInitializeSuccess: ", (packet[0] == 0x10) + "--->" + (packet[1] == 0x03) + "--->" + (packet[2] == 0x00) + "---->" + (packet[3] == 0x09));

        return packet[0] == 0x10
                && packet[1] == 0x03
                && packet[2] == 0x00
                && packet[3] == 0x09;
    }

    /**
     * Rechecks that bytes 2–3 are 00 07, then passes byte 8 as the device subtype, bytes 4 to 9 as
     * the MAC array and byte 9 as the login result.
     */
    private static void handleLoginResponse(byte[] packet, ProtocolListener listener) {
        Log.w("handleLoginResponse: ", "1111");
        if (packet.length >= 9) {
            if (packet[2] == 0x00 && packet[3] == 0x07) {
                byte[] macBytes = Arrays.copyOfRange(packet, 4, 10);
                listener.onLoginResult(
                        packet[8],
                        macBytes,
                        packet[9]
                );
            }
        }
    }

    /**
     * Byte 4 is the status: 0x01 means success and gives error code 0. Any other value is passed
     * on as the error code, sign-extended, so status 0x85 arrives as -123.
     */
    private static void handleBindResponse(byte[] packet, ProtocolListener listener) {
        if (packet.length >= 4) {
            if (packet[2] == 0x00 && packet[3] == 0x04) {
                byte status = packet[4];
                boolean isSuccess = (status == 0x01);
                byte errorCode = isSuccess ? 0 : status;
                listener.onBindResult(isSuccess, userNo, errorCode);
            }
        }
    }

    /**
     * A heartbeat that fails to parse raises neither onHeartbeatReceived nor onError.
     */
    private static void handleHeartbeat(byte[] packet, ProtocolListener listener) {
        HeartbeatData data = parseHeartbeat(packet);
        if (data != null) {
            listener.onHeartbeatReceived(data);
        }
    }


    /**
     * The sub-command is at bytes 4–5 and the result at byte 6. Only CMD_SET_USER_INFO is handled,
     * where a result of 1 means success and any other value means failure; other sub-commands are
     * ignored.
     */
    private static void handleSettingResponse(byte[] packet, ProtocolListener listener) {
        if (packet.length < 5) {
            Log.e(TAG, "无效的设置响应长度");
            return;
        }

        short subCommand = (short) (((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF));
        byte result = packet[6];

        switch (subCommand) {
            case CMD_SET_USER_INFO:
                if (result == 1) {
                    listener.onUserInfoSetSuccess();
                } else {
                    listener.onUserInfoSetFailed();
                }
                break;
        }
    }

    /**
     * Requires bytes 2–3 to be 00 02 and status byte 4 to be 0x01.
     */
    private static boolean isRegistrationSuccess(byte[] packet) {
        Log.w("isRegistrationSuccess: ", "1111");
        return packet != null && packet.length >= 5 &&
                packet[2] == 0x00 &&
                packet[3] == 0x02 &&
                packet[4] == 0x01;
    }

    /**
     * Bytes 4–5, after the command code, are a flag word. Each set bit adds a field in this order:
     * length-prefixed SN, six-byte MAC, battery, RSSI, four-byte seconds. Fields start at byte 6.
     * A read past the end throws and yields
     * null, except the MAC copy, which zero-pads.
     */
    private static HeartbeatData parseHeartbeat(byte[] packet) {
        HeartbeatData data = new HeartbeatData();
        // Fewer than eight bytes returns null before any field is read.
        if (packet == null || packet.length < 8) return null;


        try {
            // Example: flag 0x0006 places the MAC at bytes 6–11 and the battery level at byte 12;
            // absent fields take no space.
            int dataFlag = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF);
            int offset = 6;

            // SN号存在时解析
            if ((dataFlag & 0x01) != 0) {
                // The SN length is one unsigned byte, so it can cover 0 to 255 bytes of UTF-8 text
                // that follow it.
                int length = packet[offset++] & 0xFF;
                data.sn = new String(packet, offset, length, StandardCharsets.UTF_8);
                offset += length;
            }

            // MAC存在时解析
            if ((dataFlag & 0x02) != 0) {
                byte[] macBytes = Arrays.copyOfRange(packet, offset, offset + 6);
                data.macAddress = bytesToMac(macBytes);
                offset += 6;
            }

            if ((dataFlag & 0x04) != 0) {
                // Read unsigned, 0 to 255.
                data.batteryLevel = packet[offset++] & 0xFF;
            }

            if ((dataFlag & 0x08) != 0) {
                // Also read unsigned, so a byte 0xC4 is stored as 196, not -60.
                data.rssi = packet[offset++] & 0xFF;
            }

            if ((dataFlag & 0x10) != 0) {
                // The four bytes are read as a signed 32-bit count of seconds and widened to
                // milliseconds; 0x0000003C gives 60,000.
                long timeStamp = ByteBuffer.wrap(packet, offset, 4).order(ByteOrder.BIG_ENDIAN).getInt();
                data.timestamp = timeStamp * 1000L;
            }
            return data;
        } catch (Exception e) {
            Log.e(TAG, "心跳包解析异常", e);
        }
        return null;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] generateAuthCode(String devicemac, String mac) {
        // 解析设备ID
        byte[] deviceIdBytes = hexStringToBytes(devicemac);
        // 解析无线模块MAC
        byte[] macAddrBytes = parseMacAddress(mac);

        Log.d(TAG, "设备ID: " + devicemac + ", MAC: " + mac);

        // 异或运算
        byte[] authBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            authBytes[i] = (byte) (deviceIdBytes[i] ^ macAddrBytes[i]);
        }

        return authBytes;
    }

    /**
     * Turns "AA:BB:CC:DD:EE:FF" into FF EE DD CC BB AA, reversing the order. Null, empty or
     * anything without exactly six colon-separated parts logs an error and returns null, and a
     * part that isn't hex throws NumberFormatException.
     */
    public static byte[] generateDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            Log.e(TAG, "MAC地址为空");
            return null;
        }

        String[] macParts = deviceId.split(":");
        if (macParts.length != 6) {
            Log.e(TAG, "MAC地址格式不正确: " + deviceId);
            return null;
        }

        byte[] deviceIdLittle = new byte[6];
        for (int i = 0; i < 6; i++) {
            deviceIdLittle[5 - i] = (byte) Integer.parseInt(macParts[i], 16);
        }

        return deviceIdLittle;
    }


    /**
     * Returns false without writing when the callback or characteristic is null or the payload is
     * null or empty; otherwise it returns whatever the callback's writeCharacteristic returns.
     */
    public static boolean sendData(
            byte[] packet,
            BluetoothGattCharacteristic characteristic,
            BleControllerCallback bleCallback
    ) {
        if (bleCallback == null || characteristic == null) {
            Log.e(TAG, "发送失败：未连接或特征值不可用");
            return false;
        }
        if (packet == null || packet.length <= 0) return false;
        logData("发送命令", packet);
        // Every payload is framed except one of at most three bytes starting with 0x00. Example:
        // buildBindCommand(2) gives 00 03 02 01, which goes out as 10 04 00 03 02 01 and sets
        // Currentcommand to 00 03; the auto-reply 00 01 01 goes out unchanged.
        if (packet.length > 3 || packet[0] != 0x00) {
            //保存正在处理的
            Currentcommand[0] = packet[0];
            Currentcommand[1] = packet[1];
            byte[] newPacket = new byte[packet.length + 2];
            newPacket[0] = 0x10;
            // The length byte counts only the payload, not the two header bytes.
            newPacket[1] = (byte) packet.length;
            System.arraycopy(packet, 0, newPacket, 2, packet.length);
            packet = newPacket;
        }
        // The value is stored on the characteristic before the callback is asked to write it.
        characteristic.setValue(packet);
        return bleCallback.writeCharacteristic(characteristic);
    }

    private static byte[] parseMacAddress(String macAddress) {
        String[] macParts = macAddress.split(":");
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(macParts[i], 16);
        }
        return macBytes;
    }

    /**
     * Returns "" unless given exactly six bytes; otherwise it returns uppercase hex pairs joined
     * by colons, such as 0A:1B:2C:3D:4E:5F.
     */
    private static String bytesToMac(byte[] macBytes) {
        if (macBytes == null || macBytes.length != 6) {
            return "";
        }

        return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                macBytes[0], macBytes[1], macBytes[2],
                macBytes[3], macBytes[4], macBytes[5]);
    }

    /**
     * Performs the GATT write for sendData; its boolean becomes sendData's return value.
     */
    public interface BleControllerCallback {
        boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first. An odd-length string gets a
     * leading zero, so "ABC" becomes 0A BC, and null or empty input returns an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) return new byte[0];

        // 修正奇数长度问题
        hex = hex.length() % 2 != 0 ? "0" + hex : hex;

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    // 调试数据打印工具
    private static void logData(String prefix, byte[] data) {
        if (data == null) return;

        // Each byte is written as a space and two uppercase hex digits after the prefix, giving
        // lines like "prefix: 00 03 02 01"; null input logs nothing.
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(" %02X", b));
        }
        Log.d(TAG, prefix + ":" + sb);
    }

}
