/*
 * Drives one body-composition scale over BLE. It connects, enables notifications, sends the user's
 * profile, rebuilds the device's framed result from notification chunks and posts it upward as a
 * comma-separated string. Outgoing frames share one layout, built by getCommonValue or by hand in
 * updateUser: 0x02, 0x48, two length digits, two command bytes, payload, a checksum digit and
 * 0x03. Writes go through a FIFO of packet groups that sends one packet at a time and moves on
 * only when onWriteResult fires. Devices whose broadcast name contains "H30" get a different
 * profile command, a 1000 ms timer whose callback requests the result, and the long field-by-field
 * parse in parseInBodyData; other devices use the short fixed-offset parse in handlePacketData.
 */
package cn.galvilio.icdevicemanager.manager.worker.scale;

import android.util.Log;

import cn.galvilio.icdevicemanager.common.ICCommon;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICStreamBuffer;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.manager.worker.base.ICBaseWorker;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUUploadDataExModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The callbacks run as a chain: initWorker connects, onConnectState discovers services,
 * onDiscoverServices asks for that service's characteristics, onDiscoverCharacteristics enables
 * notifications, and onUpdateNotificationState sends the profile. Notifications then reach
 * handlePacketData through onUploadData. After a result is posted, a 2000 ms timer cancels the
 * connection.
 */
public class ICInbodyH20Worker extends ICBaseWorker {

    /**
     * Service that holds both characteristics below. Every write in this class targets the write
     * characteristic, and result frames arrive as notifications on the notify characteristic.
     */
    private static final String SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String CHARACTERISTICS_WRITE_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String CHARACTERISTICS_NOTIFY_UUID = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * Chooses between the queued, one-at-a-time write path (true) and the immediate path in
     * addWriteDatas. It is set to true in initWorker and again once notifications are enabled.
     */
    boolean _isWriteWithResp;
    /**
     * True while a with-response write is outstanding. addWriteDatas starts a write only when this
     * is false and the queue was empty, so a second write is not issued before onWriteResult
     * arrives.
     */
    private boolean _isWriting;
    /**
     * FIFO of packet groups. The head group stays in the list until all its packets have been
     * written, so a non-empty list means a write chain is still running.
     */
    private ArrayList<ICBleWriteDataObject> _writeDatas;
    /**
     * Index of the packet being written within the head group's list. It is reset to 0 whenever a
     * group is dropped or the queue empties.
     */
    private Integer _writeIndex;

    /**
     * Created only for H30 devices, by updateUser. It is stopped and set to null when a complete
     * result frame arrives or in dealloc; while it is null, the next updateUser creates a new one.
     */
    ICTimer _h30CheckResultTimer;

    /**
     * Resets the write queue and the frame-assembly state before connect(), because the connection
     * callbacks that follow use both. The 280-byte buffer serves only until the first header
     * chunk, which replaces it with a 248-byte one.
     */
    @Override
    public void initWorker() {
        _isWriteWithResp = true;
        _isWriting = false;
        _writeDatas = new ArrayList<>();
        _writeIndex = 0;

        _alldata = new byte[280];
        _alldataLen = 0;
        _readLen = 0;

        connect();
    }

    /**
     * Stops the disconnect timer and the H30 result-request timer before the base teardown, so
     * neither keeps running after the worker is torn down.
     */
    @Override
    public void dealloc() {
        if(_timer != null) {
            _timer.stop();
            _timer = null;
        }
        if(_h30CheckResultTimer != null) {
            _h30CheckResultTimer.stop();
            _h30CheckResultTimer = null;
        }
        super.dealloc();
    }

    /**
     * Wraps the packets in a group with eventId 0, the form every write in this class uses.
     */
    private void addWriteDatasNoEventId(List<byte[]> datas) {
        ICBleWriteDataObject dataObject = new ICBleWriteDataObject();
        dataObject.eventId = 0;
        dataObject.datas = datas;
        addWriteDatas(dataObject);
    }

    /**
     * Appends a group and, if the link was idle, starts its first packet. Later packets are driven
     * by writeNext from onWriteResult. A null or empty group is logged and dropped without
     * touching the queue.
     */
    private void addWriteDatas(ICBleWriteDataObject obj) {
        if((obj == null) || (obj.datas.size() == 0)) {
            ICLoggerHandler.logWarn(device.macAddr, "write data is empty");
            return;
        }
        // Queue length before the add. A value of 0 means nothing else is pending, so this group
        // has to start the write chain itself.
        Integer size = _writeDatas.size();
        _writeDatas.add(obj);
        if(_isWriteWithResp) {
            if(_isWriting == false && size == 0) {
                _writeIndex = 0;
                byte[] data = _writeDatas.get(0).datas.get(_writeIndex);
                _isWriting = true;
                writeData(data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
            }
        } else {
            byte[] data =_writeDatas.get(0).datas.get(0);
            writeData(data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithoutResponse);
        }
    }

    /**
     * Called after each write completes. It moves to the next packet of the head group, or, when
     * that group is used up, removes it and starts the following group at packet 0. Example: the
     * head group has 2 packets and packet 1 has just finished; the index becomes 2, which is at
     * least 2, so the group is removed. If another group waits, its packet 0 is written; otherwise
     * _isWriting stays false and the chain stops.
     */
    private void writeNext() {
        Integer count = _writeDatas.size();
        // A write result with nothing queued only resets the index and flag, leaving the worker
        // idle.
        if (count == 0) {
            _writeIndex = 0;
            _isWriting = false;
            return;
        }

        _writeIndex = _writeIndex + 1;
        // Cleared here and set again only if another packet is actually sent. An emptied queue
        // therefore leaves the worker ready for addWriteDatas to restart the chain.
        _isWriting = false;

        List<byte[]> datas = _writeDatas.get(0).datas;
        // Past the last packet of the head group: drop the group, then continue with the next
        // group at packet 0, or stop if none remain.
        if (_writeIndex >= datas.size()) {
            _writeIndex = 0;
            _writeDatas.remove(0);
            if (_writeDatas.size() != 0) {
                datas = _writeDatas.get(0).datas;
            } else {
                datas = null;
            }
        }
        if(datas != null) {
            _isWriting = true;
            byte[] data = datas.get((_writeIndex));
            writeData(data, SERVICE_UUID, CHARACTERISTICS_WRITE_UUID, ICBlePWriteDataModel.ICBlePWriteDataType.ICBlePWriteDataTypeWriteWithResponse);
        }
    }

    /**
     * Wraps a measurement step and any payload object in the extended upload event.
     */
    private void postUploadData(ICConstant.ICMeasureStep measureStep, Object data) {
        ICWUUploadDataExModel model = new ICWUUploadDataExModel();
        model.step = measureStep;
        model.model = data;
        postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadDataEx, model);
    }

    /**
     * For Inbody H20
     **/

    int _alldataLen;
    /**
     * State for rebuilding frames. _alldata collects the chunks, _readLen counts the bytes stored
     * so far, and _alldataLen (declared just above) is the expected total decoded from the header;
     * 0 means no frame is in progress.
     */
    byte[] _alldata;
    int _readLen;
    /**
     * Disconnect timer, armed after a result is posted and also stopped in dealloc.
     */
    ICTimer _timer;

    /**
     * Reads a 16-bit value at the buffer's current cursor and scales it down by 10^a. For example,
     * raw 1754 gives 175.4 with a=1 and 1.754 with a=3. The cursor advances two bytes per call, so
     * the order of calls fixes which field each value comes from.
     */
    public Double readValue(ICStreamBuffer buffer, int index, int a) {
        return buffer.ReadShort() / Math.pow(10.0, a);
    }

    /**
     * Reads one byte at the cursor and widens it to a Double without scaling; the cursor moves one
     * byte.
     */
    public Double readByteValue(ICStreamBuffer buffer, int index) {
        return buffer.ReadByte() * 1.0;
    }


    /**
     * Turns the positional list from parseInBodyData into named entries. Only the list index
     * selects the key, so adding or removing a read there shifts every later name. Most values
     * stay Double, indices 51–63 and 124 are stored as Integer, index 123 as a String, and index
     * 35 gets no key. The whole list is also kept under "ETC".
     */
    private final Map<String, Object> putDataIntoHashMap(List<Double> dataArray) {
        Map<String, Object> resultMap = new HashMap<>();
        int index = 0;
        for (double data : dataArray) {
            switch (index++) {
                case 0:
                    resultMap.put("height", data);
                    break;
                case 1:
                    resultMap.put("weight", data);
                    break;
                case 2:
                    resultMap.put("pbf", data);
                    break;
                case 3:
                    resultMap.put("smm", data);
                    break;
                case 4:
                    resultMap.put("level", data);
                    break;
                case 5:
                    resultMap.put("intbw", data);
                    break;
                case 6:
                    resultMap.put("inmin", data);
                    break;
                case 7:
                    resultMap.put("inpro", data);
                    break;
                case 8:
                    resultMap.put("inwhr", data);
                    break;
                case 9:
                    resultMap.put("inlra", data);
                    break;
                case 10:
                    resultMap.put("inlla", data);
                    break;
                case 11:
                    resultMap.put("inlt", data);
                    break;
                case 12:
                    resultMap.put("inlrl", data);
                    break;
                case 13:
                    resultMap.put("inlll", data);
                    break;
                case 14:
                    resultMap.put("infra", data);
                    break;
                case 15:
                    resultMap.put("infla", data);
                    break;
                case 16:
                    resultMap.put("inft", data);
                    break;
                case 17:
                    resultMap.put("infrl", data);
                    break;
                case 18:
                    resultMap.put("infll", data);
                    break;
                case 19:
                    resultMap.put("inbmc", data);
                    break;
                case 20:
                    resultMap.put("inlean", data);
                    break;
                case 21:
                    resultMap.put("wdra", data);
                    break;
                case 22:
                    resultMap.put("wdla", data);
                    break;
                case 23:
                    resultMap.put("wdt", data);
                    break;
                case 24:
                    resultMap.put("wdrl", data);
                    break;
                case 25:
                    resultMap.put("wdll", data);
                    break;
                case 26:
                    resultMap.put("wdtot", data);
                    break;
                case 27:
                    resultMap.put("bfm", data);
                    break;
                case 28:
                    resultMap.put("VFA", data);
                    break;
                case 29:
                    resultMap.put("BMI", data);
                    break;
                case 30:
                    resultMap.put("FS", data);
                    break;
                case 31:
                    resultMap.put("BMR", data);
                    break;
                case 32:
                    resultMap.put("IWT", data);
                    break;
                case 33:
                    resultMap.put("ISMM" , data);
                    break;
                case 34:
                    resultMap.put("ifat", data);
                    break;
                // Index 35 is read but not named; it can be reached only through the "ETC" list.
                case 35:
                    break;
                case 36:
                    resultMap.put("ira5", data);
                    break;
                case 37:
                    resultMap.put("ila5", data);
                    break;
                case 38:
                    resultMap.put("it5", data);
                    break;
                case 39:
                    resultMap.put("irl5", data);
                    break;
                case 40:
                    resultMap.put("ill5", data);
                    break;
                case 41:
                    resultMap.put("ira50", data);
                    break;
                case 42:
                    resultMap.put("ila50", data);
                    break;
                case 43:
                    resultMap.put("it50", data);
                    break;
                case 44:
                    resultMap.put("irl50", data);
                    break;
                case 45:
                    resultMap.put("ill50", data);
                    break;
                case 46:
                    resultMap.put("ira200", data);
                    break;
                case 47:
                    resultMap.put("ila200", data);
                    break;
                case 48:
                    resultMap.put("it200", data);
                    break;
                case 49:
                    resultMap.put("irl200", data);
                    break;
                case 50:
                    resultMap.put("ill200", data);
                    break;
                // From here through index 63 the values are stored as Integer, so callers must
                // cast them to Integer, not Double.
                case 51:
                    resultMap.put("eval_lra", (int)data);
                    break;
                case 52:
                    resultMap.put("eval_lla", (int)data);
                    break;
                case 53:
                    resultMap.put("eval_lt", (int)data);
                    break;
                case 54:
                    resultMap.put("eval_lrl", (int)data);
                    break;
                case 55:
                    resultMap.put("eval_lll", (int)data);
                    break;
                case 56:
                    resultMap.put("eval_fra", (int)data);
                    break;
                case 57:
                    resultMap.put("eval_fla", (int)data);
                    break;
                case 58:
                    resultMap.put("eval_ft", (int)data);
                    break;
                case 59:
                    resultMap.put("eval_frl", (int)data);
                    break;
                case 60:
                    resultMap.put("eval_fll", (int)data);
                    break;
                case 61:
                    resultMap.put("bal_ups", (int)data);
                    break;
                case 62:
                    resultMap.put("bal_lows", (int)data);
                    break;
                case 63:
                    resultMap.put("bal_uls", (int)data);
                    break;
                case 64:
                    resultMap.put("ira20", data);
                    break;
                case 65:
                    resultMap.put("ila20", data);
                    break;
                case 66:
                    resultMap.put("it20", data);
                    break;
                case 67:
                    resultMap.put("irl20", data);
                    break;
                case 68:
                    resultMap.put("ill20", data);
                    break;
                case 69:
                    resultMap.put("ira100", data);
                    break;
                case 70:
                    resultMap.put("ila100", data);
                    break;
                case 71:
                    resultMap.put("it100", data);
                    break;
                case 72:
                    resultMap.put("irl100", data);
                    break;
                case 73:
                    resultMap.put("ill100", data);
                    break;
                case 74:
                    resultMap.put("eval_wdtot_level", data);
                    break;
                case 75:
                    resultMap.put("eval_lra_level", data);
                    break;
                case 76:
                    resultMap.put("eval_lla_level", data);
                    break;
                case 77:
                    resultMap.put("eval_ltr_level", data);
                    break;
                case 78:
                    resultMap.put("eval_lrl_level", data);
                    break;
                case 79:
                    resultMap.put("eval_lll_level", data);
                    break;
                case 80:
                    resultMap.put("eval_fra_level", data);
                    break;
                case 81:
                    resultMap.put("eval_fla_level", data);
                    break;
                case 82:
                    resultMap.put("eval_ftr_level", data);
                    break;
                case 83:
                    resultMap.put("eval_frl_level", data);
                    break;
                case 84:
                    resultMap.put("eval_fll_level", data);
                    break;
                case 85:
                    resultMap.put("pintbw", data);
                    break;
                case 86:
                    resultMap.put("intbw_high", data);
                    break;
                case 87:
                    resultMap.put("intbw_low", data);
                    break;
                case 88:
                    resultMap.put("inlean_high", data);
                    break;
                case 89:
                    resultMap.put("inlean_low", data);
                    break;
                case 90:
                    resultMap.put("odk", data);
                    break;
                case 91:
                    resultMap.put("od", data);
                    break;
                case 92:
                    resultMap.put("od_high", data);
                    break;
                case 93:
                    resultMap.put("od_low", data);
                    break;
                case 94:
                    resultMap.put("refwt", data);
                    break;
                case 95:
                    resultMap.put("conwt", data);
                    break;
                case 96:
                    resultMap.put("conffm", data);
                    break;
                case 97:
                    resultMap.put("confat", data);
                    break;
                case 98:
                    resultMap.put("inbmc_high", data);
                    break;
                case 99:
                    resultMap.put("inbmc_low", data);
                    break;
                case 100:
                    resultMap.put("inpro_high", data);
                    break;

                case 101:
                    resultMap.put("inpro_low", data);
                    break;
                case 102:
                    resultMap.put("inmin_high", data);
                    break;
                case 103:
                    resultMap.put("inmin_low", data);
                    break;
                case 104:
                    resultMap.put("totscore", data);
                    break;
                case 105:
                    resultMap.put("pskemus", data);
                    break;
                case 106:
                    resultMap.put("pfatnew", data);
                    break;
                case 107:
                    resultMap.put("ibmi", data);
                    break;
                case 108:
                    resultMap.put("bmi_high", data);
                    break;
                case 109:
                    resultMap.put("bmi_low", data);
                    break;
                case 110:
                    resultMap.put("ipbf", data);
                    break;
                case 111:
                    resultMap.put("inpbf_high", data);
                    break;
                case 112:
                    resultMap.put("inpbf_low", data);
                    break;
                case 113:
                    resultMap.put("iwhr", data);
                    break;
                case 114:
                    resultMap.put("inwhr_high", data);
                    break;
                case 115:
                    resultMap.put("inwhr_low", data);
                    break;
                case 116:
                    resultMap.put("ilean", data);
                    break;
                case 117:
                    resultMap.put("ipro", data);
                    break;
                case 118:
                    resultMap.put("imin", data);
                    break;
                case 119:
                    resultMap.put("ibmc", data);
                    break;
                case 120:
                    resultMap.put("sign_conwt", data);
                    break;
                case 121:
                    resultMap.put("sign_conffm", data);
                    break;
                case 122:
                    resultMap.put("sign_confat", data);
                    break;
                // Only an exact 0 maps to "F"; positive and negative values both map to "M".
                case 123:
                    resultMap.put("sex", data > 0 ? "M" : (data == 0 ? "F" : "M"));
                    break;
                // Stored as Integer; handlePacketData unboxes it with an Integer cast.
                case 124:
                    resultMap.put("age", (int)data);
                    break;
                case 125:
                    resultMap.put("pwinla", data);
                    break;
                case 126:
                    resultMap.put("pwinll", data);
                    break;
                case 127:
                    resultMap.put("eval_larm_level", data);
                    break;
                case 128:
                    resultMap.put("eval_lleg_level", data);
                    break;
                // Indices above 128 get no name. parseInBodyData produces exactly 129 values
                // (0–128), so its lists never reach this branch.
                default:
                    try {
                        (new StringBuilder()).append("(").append(index).append(") ").append(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        // Added after the loop, so the raw ordered values stay available, including index 35.
        resultMap.put("ETC", dataArray);
        return resultMap;
    }

    /**
     * Decodes the H30 result frame starting at byte offset pos into 129 values in a fixed order,
     * then names them through putDataIntoHashMap. From pos 12 the layout is 51 shorts, 13 bytes,
     * 10 shorts, 11 bytes, 13 shorts, 6 shorts, 16 shorts, 5 bytes, 2 shorts and 2 bytes. That is
     * 227 bytes, so the last field ends at offset 238, inside the 248-byte buffer.
     */
    private final Map<String, Object> parseInBodyData(byte[] data, int pos) {
        List<Double> results = new ArrayList<>();
        ICStreamBuffer buffer = ICStreamBuffer.createWithData(data);
        // Multi-byte fields are little-endian. The cursor starts at pos, and the pos += steps
        // below only track how far the cursor has moved.
        buffer.SetLittleEndian(true);
        buffer.Seek(ICStreamBuffer.ICStreamBufferSeek.IC_STREAM_BUFFER_SEEK_BEGIN, pos);
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 0));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        // Indices 21 to 26 use three decimal places; for example, raw 1234 becomes 1.234.
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 3));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 0));
        pos += 2;
        results.add(readValue(buffer, pos, 0));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        // Indices 51 to 63 are single unscaled bytes, matching the Integer casts in
        // putDataIntoHashMap.
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;

        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;

        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;

        results.add(readValue(buffer, pos, 0));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;
        results.add(readValue(buffer, pos, 2));
        pos += 2;

        // Indices 120 to 124; the last two are the sex flag and the age that handlePacketData
        // reads back.
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;
        results.add(readByteValue(buffer, pos));
        pos += 1;


        results.add(readValue(buffer, pos, 1));
        pos += 2;
        results.add(readValue(buffer, pos, 1));
        pos += 2;

        results.add(readByteValue(buffer, pos));
        pos += 1;

        results.add(readByteValue(buffer, pos));
        pos += 1;
        // The list holds 129 entries here, one for each case 0–128 in putDataIntoHashMap.
        return putDataIntoHashMap(results);
    }


    /**
     * Rebuilds one frame from notification chunks and, once enough bytes are stored, decodes it
     * and posts the result. A chunk that starts with 0x02, 0x48 is a header: it restarts assembly
     * and discards any partial frame. Every other chunk is appended to the frame in progress.
     */
    private void handlePacketData(byte[] data, String characteristic) {
        if (data == null || data.length == 0) {
            return;
        }
        if (data.length >= 4 && data[0] == 2 && data[1] == 72) {
            // Decodes the length from two 6-bit digits, each offset by 10, which reverses
            // getCommonValue's encoding, then adds 4. In Java, - binds tighter than &, so each
            // digit is un-offset before masking. Example: data[2]=0x2A and data[3]=0x0D give
            // ((13-10)&63)<<6 = 192, plus (42-10)&63 = 32, plus 4, so 228 bytes are expected.
            _alldataLen = ((data[3] - 10 & 63) << 6) + (data[2] - 10 & 63) + 4;
            // Each header starts a fresh 248-byte buffer. That size is the upper bound for a whole
            // frame, enforced by the overflow checks below.
            _alldata = new byte[248];
            _readLen = 0;
            // A header chunk larger than the buffer abandons the frame. Setting _alldataLen to 0
            // also makes later continuation chunks be ignored until the next header.
            if (data.length > _alldata.length) {
                ICLoggerHandler.logWarn(device.macAddr, "packet too long, len=" + data.length);
                _alldataLen = 0;
                return;
            }
            System.arraycopy(data, 0, _alldata, 0, data.length);
            _readLen += data.length;
            ICLoggerHandler.logError(getClass().getSimpleName(), "readlen=" + _readLen + ", all_len=" + _alldataLen);
        } else {
            // Continuation chunks are stored only while a frame announcing more than 100 bytes is
            // in progress; when _alldataLen is 0 they are dropped. Completion is checked only
            // here, on a continuation chunk, never on the header chunk itself.
            if (_alldataLen > 100) {
                // An overflowing chunk resets the whole frame instead of truncating it, so the
                // next header starts from an empty state.
                if (_readLen + data.length > _alldata.length) {
                    ICLoggerHandler.logWarn(device.macAddr, "packet exceeds buffer, readlen=" + _readLen + ", len=" + data.length);
                    _alldataLen = 0;
                    _readLen = 0;
                    return;
                }
                System.arraycopy(data, 0, _alldata, _readLen, data.length);
                _readLen += data.length;
                ICLoggerHandler.logError(device.macAddr, "readlen=" + _readLen + ", all_len=" + _alldataLen);
                // The frame counts as complete once the stored byte count reaches the decoded
                // length.
                if (_readLen >= _alldataLen) {
                    ICStreamBuffer buff = ICStreamBuffer.createWithData(_alldata);
                    buff.SetLittleEndian(true);

                    StringBuffer sb = new StringBuffer();
                    double impedance;
                    double weight;
                    double pbf;
                    double smm;
                    int age;
                    int sex;
                    int height;

                    // The decoder depends only on the advertised name. Names containing "H30" use
                    // parseInBodyData from offset 12; all others use the fixed reads below, which
                    // start after a six-byte skip.
                    if(self.scanInfo.broadcastName.contains("H30")) {
                        // A complete result ends the H30 polling, so no more result requests are
                        // queued.
                        if(_h30CheckResultTimer != null) {
                            _h30CheckResultTimer.stop(); _h30CheckResultTimer = null;
                        }
                        Map<String, Object> resultData = parseInBodyData(_alldata, 12);
                        // Height is truncated to an int after scaling, so 175.4 becomes 175.
                        // "level" is truncated the same way and sent in the impedance position.
                        height = (int) ((Double) resultData.get("height")).doubleValue();
                        weight = (Double) resultData.get("weight");
                        pbf = (Double) resultData.get("pbf");
                        smm = (Double) resultData.get("smm");
                        impedance = (int) ((Double) resultData.get("level")).doubleValue();
                        age = (Integer) resultData.get("age");
                        String human = (String) resultData.get("sex");
                        // The device's "F" maps to 2 and anything else to 1. In this branch, age
                        // and sex come from the device's frame, not from the user profile.
                        sex = human.equals("F") ? 2 : 1;

                        // The first seven fields are in the same order in both branches: height,
                        // weight, sex, age, pbf, smm, impedance. Every field, including the last,
                        // is followed by a comma.
                        sb.append(height + ",");
                        sb.append(weight + ",");
                        sb.append(sex + ",");
                        sb.append(age + ",");
                        sb.append(pbf + ",");
                        sb.append(smm + ",");
                        sb.append((int) impedance + ",");

                        double ira5 = (Double) resultData.get("ira5");
                        double ila5 = (Double) resultData.get("ila5");
                        double it5 = (Double) resultData.get("it5");
                        double irl5 = (Double) resultData.get("irl5");
                        double ill5 = (Double) resultData.get("ill5");
                        double ira50 = (Double) resultData.get("ira50");
                        double ila50 = (Double) resultData.get("ila50");
                        double it50 = (Double) resultData.get("it50");
                        double irl50 = (Double) resultData.get("irl50");
                        double ill50 = (Double) resultData.get("ill50");
                        double ira200 = (Double) resultData.get("ira200");
                        double ila200 = (Double) resultData.get("ila200");
                        double it200 = (Double) resultData.get("it200");
                        double irl200 = (Double) resultData.get("irl200");
                        double ill200 = (Double) resultData.get("ill200");

                        // Then 15 values, looked up in the map by name, in three groups of five
                        // with the 5, 50 and 200 suffixes.
                        sb.append(ira5 + ",");
                        sb.append(ila5 + ",");
                        sb.append(it5 + ",");
                        sb.append(irl5 + ",");
                        sb.append(ill5 + ",");

                        sb.append(ira50 + ",");
                        sb.append(ila50 + ",");
                        sb.append(it50 + ",");
                        sb.append(irl50 + ",");
                        sb.append(ill50 + ",");

                        sb.append(ira200 + ",");
                        sb.append(ila200 + ",");
                        sb.append(it200 + ",");
                        sb.append(irl200 + ",");
                        sb.append(ill200 + ",");
                    } else {
                        // Skips the six header bytes so that the first short read is the first
                        // payload field.
                        buff.Skip(6);
                        height = (int) (buff.ReadShort() / 10d);
                        weight = (buff.ReadShort() / 10d);
                        pbf = (buff.ReadShort() / 10d);
                        smm = (buff.ReadShort() / 10d);
                        // Impedance combines two bytes as first*10 + second; for example, bytes 45
                        // and 7 give 457.0.
                        double sdrcom = (double) buff.ReadByte();
                        impedance = sdrcom * 10d + buff.ReadByte();

                        sb.append(height + ",");
                        sb.append(weight + ",");
                        // In this branch, sex and age come from the stored user profile, not the
                        // frame; sex is sent as the enum's ordinal.
                        sb.append(userInfo.sex.ordinal() + ",");
                        sb.append(userInfo.age + ",");
                        sb.append(pbf + ",");
                        sb.append(smm + ",");
                        sb.append(impedance + ",");

                        ArrayList<Double> dataList = new ArrayList<>();
                        // Reads 41 consecutive shorts. List index 3 is scaled by 100, indices
                        // 16–20 by 1000, and all others by 10. Only indices 31–40 are appended to
                        // the output, but the earlier ones still have to be read to move the
                        // cursor past them. Together with the six-byte skip and the fields above,
                        // this branch uses 98 bytes of the frame.
                        for(int i = 0; i < 41; i++) {
                            double value;
                            if(i == 16 || i == 17 || i == 18 || i == 19 || i == 20) {
                                value = buff.ReadShort() / 1000d;
                            } else if(i == 3) {
                                value = buff.ReadShort() / 100d;
                            } else {
                                value = buff.ReadShort() / 10d;
                            }
                            dataList.add(value);
                        }

                        double intbw = dataList.get(31);

                        double intlean = dataList.get(32);
                        double inmin = dataList.get(33);
                        double inpro = dataList.get(34);
                        double inwhr = dataList.get(35);

                        double inlra = dataList.get(36);
                        double inlla = dataList.get(37);
                        double inlt = dataList.get(38);
                        double inlrl = dataList.get(39);
                        double inlll = dataList.get(40);

                        sb.append(intbw + ",");
                        sb.append(intlean + ",");
                        sb.append(inmin + ",");
                        sb.append(inpro + ",");
                        sb.append(inwhr + ",");

                        sb.append(inlra + ",");
                        sb.append(inlla + ",");
                        sb.append(inlt + ",");
                        sb.append(inlrl + ",");
                        sb.append(inlll + ",");
                    }

                    ICLoggerHandler.logError(device.macAddr, "upload result: " + sb.toString());
                    Map<String, Object> dataDic = new HashMap<>();
                    // The event carries two keys: the comma string under "data" and a fixed
                    // integer under "type".
                    dataDic.put("data", sb.toString());
                    dataDic.put("type", 1048576);
                    // State is reset before the event is posted, so a handler that causes new
                    // traffic finds an empty frame.
                    _alldataLen = 0;
                    _readLen = 0;
                    _alldata = new byte[248];
                    postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, dataDic);
                    // Any earlier disconnect timer is stopped first, so only one is ever pending.
                    if(_timer != null) {
                        _timer.stop(); _timer = null;
                    }

                    // disconnect shortly after the result has been uploaded
                    _timer = ICTimer.create(2000, new ICTimer.ICTimerCallBack() {
                        @Override
                        public void onCallBack() {
                            _timer.stop();
                            cancelConnect();
                        }
                    });
                    _timer.start();
                }
            }
        }
    }


    /**
     * Any change in the adapter's state ends this worker, whatever the new state is.
     */
    @Override
    public void onBleStateChange(ICConstant.ICBleState state) {
        postWorkerOver();
    }

    /**
     * Only a successful connection continues the setup chain; every other state ends the worker
     * and reports a disconnect.
     */
    @Override
    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception e) {
        if(state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            discoverServices();
        } else {
            postWorkerOver();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, null);
        }
    }

    /**
     * Requests the characteristics of the one known service, whatever list or error discovery
     * passed in.
     */
    @Override
    public void onDiscoverServices(List<String> services, Exception e) {
        discoverCharacteristics(SERVICE_UUID);
    }

    /**
     * Enabling notifications is the last setup step; the chain continues in
     * onUpdateNotificationState.
     */
    @Override
    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception e) {
        setNotify(true, SERVICE_UUID, CHARACTERISTICS_NOTIFY_UUID);
    }

    /**
     * Every notification, from any characteristic, goes to the frame assembler.
     */
    @Override
    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel character, Exception e) {
        handlePacketData(data, character.characteristic);
    }

    /**
     * After the base class records the new profile, the profile is sent to the device straight
     * away.
     */
    @Override
    public void onUpdateUserInfo(ICUserInfo oldUserInfo, ICUserInfo newUserInfo) {
        super.onUpdateUserInfo(oldUserInfo, newUserInfo);
        updateUser();
    }

    /**
     * Sends the current profile in the device's format. H30 devices get an "HI" frame from
     * setPersonalInfo with weight 0, plus a result-request timer; other devices get the hand-built
     * frame below. The frame is queued, so it waits behind any write already in progress.
     */
    public void updateUser() {
        if(self.scanInfo.broadcastName.contains("H30")) {
            double weight = 0d;
            byte[] data = setPersonalInfo(self.userInfo.sex == ICConstant.ICSexType.ICSexTypeMale,
                    self.userInfo.age,
                    self.userInfo.height, weight);
            List<byte[]> datas = new ArrayList<>();
            datas.add(data);
            addWriteDatasNoEventId(datas);
            // The timer is created only when none exists, so repeated profile updates do not stack
            // timers.
            if(_h30CheckResultTimer == null) {
                // Each time this timer fires, it queues an "HR" frame from getMeasuringResult. The
                // timer is stopped when a complete result arrives or when the worker is torn down.
                _h30CheckResultTimer = ICTimer.create(1000, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        byte[] data = getMeasuringResult();
                        ICLoggerHandler.logInfo(self.device.macAddr, "request measure result, hex=" + ICCommon.byte2hex(data));
                        List<byte[]> datas = new ArrayList<>();
                        datas.add(data);
                        addWriteDatasNoEventId(datas);
                    }
                });
                _h30CheckResultTimer.start();
            }
        } else {
            // Height is sent in tenths as a big-endian 16-bit value; for example, 175 becomes
            // 1750, sent as 0x06, 0xD6.
            int height = self.userInfo.height * 10;
            // The sex flag is 0x01 for male and 0x00 for any other value.
            byte sex = (byte) (self.userInfo.sex == ICConstant.ICSexType.ICSexTypeMale ? 0x01 : 0x00);
            byte age = (byte) self.userInfo.age;
            List<byte[]> datas = new ArrayList<>();
            // This frame has the same shape as getCommonValue's. Length digits 0x10, 0x0A decode
            // to (16-10) + ((10-10)<<6) = 6, which covers the two command bytes plus four payload
            // bytes: sex, age, height high byte, height low byte. Byte 10 holds the checksum and
            // 0x03 ends the frame.
            byte[] data = new byte[]{(byte) 0x02, (byte) 0x48, (byte) 0x10, (byte) 0x0a, (byte) 0x48, (byte) 0x43, sex, age, (byte) ((height & 0xFF00) >> 8), (byte) (height & 0x00FF), (byte) 0x00, (byte) 0x03};
            // checksum over bytes 1..9
            int sum = 0;
            for (int i = 1; i < 10; i++) {
                sum = data[i] + sum;
            }
            data[10] = (byte) (sum);
            // The sum is over signed bytes. Its low six bits plus 10 form the checksum digit,
            // which therefore always lies between 10 and 73.
            sum = (sum & 0x3F) + 10;
            data[10] = (byte) (sum);
            datas.add(data);
            addWriteDatasNoEventId(datas);
        }
    }

    /**
     * Builds the "HR" request with no payload; by getCommonValue's arithmetic this is 02 48 0C 0A
     * 48 52 42 03.
     */
    public final byte[] getMeasuringResult() {
        return getCommonValue("HR", null);
    }

    /**
     * Returns the low 16 bits as two big-endian bytes and drops any higher bits; for example,
     * 70000 (0x11170) gives 0x11, 0x70.
     */
    private final byte[] intTo2Byte(int value) {
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /**
     * Caps weight at 150 before encoding and always sends the last two profile fields as 0. The
     * frame is also written to the Android log in hex.
     */
    public final byte[] setPersonalInfo(boolean isMale, int age, float height, double weight) {
        String gender = isMale ? "M" : "F";
        double intbcv = 0;
        double inlta = 0;
        if(weight > 150) weight = 150;
        byte[] data = getPersonalInfo(gender, age, height, weight, intbcv, inlta);
        Log.e("TEST","hex=" + ICCommon.byte2hex(data));
        return data;
    }

    /**
     * Builds the 10-byte "HI" payload: the sex flag, the age byte, then height, weight and two
     * more values. Each of those four is multiplied by 10, truncated to int and stored big-endian.
     * Example: height 170.5 becomes 1705, stored as 0x06, 0xA9.
     */
    public final byte[] getPersonalInfo(String sex, int age, float height, double weight, double intbcv, double inlta) {
        byte[] height2Byte = intTo2Byte((int)(height * 10));
        byte[] weight2Byte = intTo2Byte((int)(weight * 10));
        byte[] intbcv2Byte = intTo2Byte((int)(intbcv * 10));
        byte[] inlta2Byte = intTo2Byte((int)(inlta * 10));

        byte[] value = new byte[10];
        // Any string other than exactly "M" encodes as 0x00.
        value[0] = (byte) (sex.equals("M") ? 0x01 : 0x00);
        value[1] = (byte) age;
        value[2] = height2Byte[0];
        value[3] = height2Byte[1];
        value[4] = weight2Byte[0];
        value[5] = weight2Byte[1];
        value[6] = intbcv2Byte[0];
        value[7] = intbcv2Byte[1];
        value[8] = inlta2Byte[0];
        value[9] = inlta2Byte[1];
        return getCommonValue("HI", value);
    }

    /**
     * Frames a two-character command and an optional payload as 0x02, 0x48, length digits,
     * command, payload, checksum digit, 0x03, for 8 + payload bytes in all. A null payload is
     * treated as empty, which gives an 8-byte frame.
     */
    private final byte[] getCommonValue(String command, byte[] value) {
        byte[] bytePacket;
        int length = 0;
        int sumComp = 0;
        if(value == null) {
            value = new byte[0];
        }

        length = 8 + value.length;
        bytePacket = new byte[length];
        bytePacket[0] = 0x02;
        bytePacket[1] = 0x48;
        // The length counts the two command bytes plus the payload. It is written as two 6-bit
        // digits, each offset by 10, low digit first; for the 10-byte "HI" payload, len2 = 12
        // gives 22 and 10.
        int len2 = value.length + 2;
        bytePacket[2] = (byte) ((len2 & 0x3f) + 0xa);
        bytePacket[3] = (byte) (((len2 >> 6) & 0x3f) + 0xa);
        // Only the first two bytes of the command's default-charset encoding are used, so the
        // command must encode to at least two bytes.
        byte[] cmdBytes = command.getBytes();
        bytePacket[4] = cmdBytes[0];
        bytePacket[5] = cmdBytes[1];
        // Reused as the write position; the payload goes in from byte 6 onward.
        length = 6;

        for (byte data : value) {
            bytePacket[length++] = data;
        }
        // The checksum covers byte 1 through the end of the payload, skipping the 0x02 start byte,
        // and is summed as signed Java bytes.
        for ( int d = 1; d < length; d++) {
            sumComp += bytePacket[d];
        }

        bytePacket[length++] = (byte) sumComp;
        // Only the low six bits plus 10 are kept, and this overwrites the byte stored just above.
        // For "HR", the sum 72+12+10+72+82 = 248 gives 56 + 10 = 66 (0x42).
        bytePacket[length-1] = (byte) ((sumComp & 0x3f) + 0xa);
        bytePacket[length++] = 3;

        return bytePacket;
    }

    /**
     * Acts only once notifications on the expected service and characteristic are confirmed; any
     * other confirmation is ignored. It sleeps 160 ms on the calling thread before queueing the
     * profile, then reports the connection, so the connected event follows the first write
     * request.
     */
    @Override
    public void onUpdateNotificationState(String service, ICBleCharacteristicModel character, Exception e) {
        if(service.equalsIgnoreCase(SERVICE_UUID)
                && character.characteristic.equalsIgnoreCase(CHARACTERISTICS_NOTIFY_UUID)) {
            _isWriteWithResp = true;
            try {
                Thread.sleep(160);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            updateUser();
            postWorkerEvent(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, null);
        }
    }

    /**
     * Each write result, whatever its error value, moves the queue on to the next packet.
     */
    @Override
    public void onWriteResult(String service, ICBleCharacteristicModel character, Exception e) {
        writeNext();
    }
}
