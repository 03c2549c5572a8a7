/*
 * Stand-in for ICBaseWorker of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.manager.worker.base;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePWriteDataModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleCharacteristicModel;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

import java.util.List;

/**
 * Base of the SDK's per-model workers: a worker drives one scale's link through the requests
 * below and hears back through the on* methods. The stand-in manager starts no worker and has no
 * link, so the requests go nowhere and nothing calls back.
 */
public abstract class ICBaseWorker {

    /** Packets queued for writing under one event id. */
    public static class ICBleWriteDataObject {
        public int eventId;
        public List<byte[]> datas;
    }

    /** The worker itself, through which it reads its scale, scan record and user. */
    protected final ICBaseWorker self = this;
    public ICDevice device;
    public ICScanDeviceInfo scanInfo;
    public ICUserInfo userInfo;

    /** Called once when the worker starts. */
    public abstract void initWorker();

    /** Called once when the worker ends. */
    public void dealloc() {
    }

    protected void connect() {
    }

    protected void cancelConnect() {
    }

    protected void discoverServices() {
    }

    protected void discoverCharacteristics(String service) {
    }

    protected void setNotify(boolean enable, String service, String characteristic) {
    }

    protected void writeData(byte[] data, String service, String characteristic,
                             ICBlePWriteDataModel.ICBlePWriteDataType type) {
    }

    protected void postWorkerEvent(ICWUploadEvent.ICWUploadEventType type, Object data) {
    }

    /** Tells the manager this worker is done. */
    protected void postWorkerOver() {
    }

    public void onBleStateChange(ICConstant.ICBleState state) {
    }

    public void onConnectState(ICConstant.ICDeviceConnectState state, Exception e) {
    }

    public void onDiscoverServices(List<String> services, Exception e) {
    }

    public void onDiscoverCharacteristics(String service, List<ICBleCharacteristicModel> characteristics, Exception e) {
    }

    public void onUpdateNotificationState(String service, ICBleCharacteristicModel character, Exception e) {
    }

    public void onWriteResult(String service, ICBleCharacteristicModel character, Exception e) {
    }

    public void onUploadData(byte[] data, String service, ICBleCharacteristicModel character, Exception e) {
    }

    /** The app changed the user: the worker's user becomes {@code newUserInfo}. */
    public void onUpdateUserInfo(ICUserInfo oldUserInfo, ICUserInfo newUserInfo) {
        userInfo = newUserInfo;
    }
}
