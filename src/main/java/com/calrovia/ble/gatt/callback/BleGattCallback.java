/*
 * Turns GATT events for one device into actions on a shared DeviceConnectionWorker, which holds
 * the current protocol step and the connection state. A successful connection runs the next step,
 * and read or enable completions move the step forward. A disconnect is handled by checking, in
 * order, whether it was requested, the pairing listener, the manager status and the current step;
 * the result is a pairing result, a reconnect or a closed connection. A5 notifications go to the
 * data handler, and each write completion goes to handleWriteDone. A device-info read is parsed,
 * then the next device-info read is requested.
 */
package com.calrovia.ble.gatt.callback;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;

import java.util.UUID;

class BleGattCallback extends com.calrovia.ble.device.gatt.BaseGattCallback {

    /**
     * 连接实体
     */
    final DeviceConnectionWorker connection;

    BleGattCallback(DeviceConnectionWorker connection){
        this.connection = connection;
    }

    /**
     * 特征展示
     * @param characteristicStatus
     * @param deviceInfoType
     * @param serviceUuid
     * @param characteristicUuid
     */
    @Override
    public void onCharacteristicStatusChanged(
            CharacteristicStatus characteristicStatus, boolean deviceInfoType,UUID serviceUuid, UUID characteristicUuid) {
        // 读取到deviceId特征值
        if (CharacteristicStatus.READ_DONE == characteristicStatus
                && connection.currentStep == com.calrovia.ble.device.step.ProtocolStep.READ_DEVICE_ID) {
            // Only a read that finishes while the step is READ_DEVICE_ID moves the sequence on.
            // Reads in any other step are ignored here.
            connection.executeStep(connection.nextStep());
        }
        // 特征使能完成
        else if (CharacteristicStatus.ENABLE_DONE == characteristicStatus) {
            // Set on every enable completion, whatever the current step, so the worker can still
            // see it when it was not waiting.
            connection.enableDone = true;
            if(connection.awaitEnableDone && connection.currentStep == com.calrovia.ble.device.step.ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                // The next step is stored first but run here only when it is WRITE_AUTH_RESPONSE.
                // Any other next step is recorded and left for the worker to run.
                connection.currentStep = connection.nextStep();
                if(connection.currentStep == com.calrovia.ble.device.step.ProtocolStep.WRITE_AUTH_RESPONSE) {
                    connection.executeStep(connection.currentStep);
                }
            }
        }
    }

    /**
     * 设备连接
     * @param status
     */
    @Override
    public void onConnected(com.calrovia.ble.bluetooth.client.state.GattConnectionStatus  status) {
        connection.updateConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        // The state is marked connected first, so the first protocol step runs against an updated
        // state.
        connection.executeStep(connection.nextStep());
    }

    @Override
    public void restartTimeout(String macAddress) {
        // 重启70s倒计时
        if (connection.handler != null && connection.retryCount == 0 ) {
            // The pending timeout is removed before it is posted again, so only one countdown of
            // 70 * 1000 = 70000 ms is active. The reset is skipped when no handler exists or after
            // a retry has been counted.
            connection.handler.removeCallbacks(connection.timeoutRunnable);
            connection.handler.postDelayed(connection.timeoutRunnable,70 * 1000);
        }
    }

    /**
     * 设备连接状态变化
     * @param macAddress
     * @param deviceConnectState
     */
    @Override
    public void onConnectStateChanged(String macAddress, DeviceConnectState deviceConnectState) {
        // The state is recorded for every change before the disconnect branch is checked.
        connection.updateConnectState(deviceConnectState);

        if (DeviceConnectState.DISCONNECTED == deviceConnectState) {

            // 主动询问断开
            if (connection.isActiveDisconnect()) {
                // A requested disconnect reports REQUEST with code 4, closes the link and returns,
                // so no pairing handling takes place.
                connection.notifyDisconnect(DisconnectStatus.REQUEST, 4);
                // 关闭蓝牙连接
                connection.disconnect();
                return;
            }

            if (connection.pairingListener == null) {
                return;
            }
            // The listener is cleared once it is known to be set, before the manager status is
            // checked. A disconnect outside pairing therefore also drops it.
            connection.clearPairingListener();

            // 仅处理配对模式
            if (com.calrovia.ble.core.ManagerStatus.PAIRING != connection.managerStatus) {
                return;
            }

            // 记录异常断开
            com.calrovia.ble.core.log.ActionLogger.getInstance().logAction(connection.macAddress, com.calrovia.ble.core.log.type.ActionEvent.Abnormal_Disconnect, true, connection.getDeviceDescription(), null);

            // 通知配对结果
            switch (connection.currentStep) {
                // Disconnecting during result processing or after WRITE_DISCONNECT counts as a
                // pairing outcome with code 0.
                case PROCESSING_PAIRED_RESULTS:
                    connection.notifyPairResult(connection.deviceInfo, 0);
                    break;
                case READ_DEVICE_ID:
                case CONNECT_DEVICE:
                case SET_NOTIFY_FOR_CHARACTERISTICS:
                case WRITE_AUTH_RESPONSE:
                case RECEIVE_RANDOM_NUMBER:
                    // A disconnect during the early steps reconnects while Bluetooth is on.
                    // Otherwise it reports code 5.
                    if(com.calrovia.ble.bluetooth.BluetoothStateHelper.getInstance().isBluetoothEnabled()){
                        connection.reconnect();
                    }else {
                        connection.notifyPairResult(connection.deviceInfo, 5);
                    }
                    break;
                case WRITE_DISCONNECT:
                    connection.notifyPairResult(connection.deviceInfo, 0);
                    break;
                default:
                    com.calrovia.ble.bluetooth.BluetoothStateHelper.getInstance().isBluetoothEnabled();
                    // Any other step reports CLOSE with code -1 and closes the link.
                    connection.notifyDisconnect(DisconnectStatus.CLOSE,-1);
                    connection.disconnect();
                    break;
            }
        }
    }

    @Override
    public void onNotificationReceived(UUID serviceUuid, UUID characteristicUuid,byte[] characteristicValue) {
        // A5 设备数据
        if (serviceUuid.equals(com.calrovia.ble.device.DeviceUuids.PEDOMETER_SERVICE_UUID_A5))
            connection.dataHandler.handle(characteristicUuid, characteristicValue, "AA01");
    }

    @Override
    public void onCharacteristicWritten(UUID serviceUuid, UUID characteristicUuid, byte[] characteristicValue, com.calrovia.ble.device.status.WriteStatus error) {
        // The write status is not checked, so failed writes also advance through handleWriteDone.
        connection.handleWriteDone();
    }

    @Override
    public void onDeviceInfoRead(UUID serviceUuid, UUID characteristicUuid,byte[] characteristicValue) {
        // 硬件信息
        if (com.calrovia.ble.device.DeviceUuids.DEVICEINFO_SERVICE_UUID.equals(serviceUuid)) {
            // Every device-info characteristic is parsed and the next read is requested here. For
            // the system ID this happens before deviceId is set below.
            connection.parseDeviceInfo(serviceUuid, characteristicUuid, characteristicValue);
            connection.readNextDeviceInfo();
        }
        // Device ID
        if (com.calrovia.ble.device.DeviceUuids.DEVICEINFO_SERVICE_UUID.equals(serviceUuid)
                && com.calrovia.ble.device.DeviceUuids.DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID.equals(characteristicUuid)) {
            connection.deviceId = com.calrovia.ble.util.ByteUtils.toDeviceIdString(characteristicValue);
            // The ID is cut to at most 12 characters. For example, a 16-character string keeps its
            // first 12, and a shorter string is kept whole.
            connection.deviceId = connection.deviceId.substring(0, Math.min(12, connection.deviceId.length()));
            final String etccc = "R<<deviceid<< " + com.calrovia.ble.util.ByteUtils.toHexString(characteristicValue) + ",deviceId="
                    + connection.deviceId;
            // The log entry holds the raw value in hex alongside the truncated ID.
            connection.printLogMessage(connection.getGeneralLogInfo(connection.macAddress, etccc,
                    com.calrovia.ble.core.log.type.ActionEvent.Read_Character, com.calrovia.ble.util.UuidUtils.toShortString(characteristicUuid), true));
            // 更新设备数据
            connection.deviceInfo.setDeviceId(connection.deviceId);
        }
    }
}
