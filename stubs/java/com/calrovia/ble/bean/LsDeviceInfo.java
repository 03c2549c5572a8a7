/*
 * Stand-in for LsDeviceInfo of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device as the SDK knows it: found by a search, paired, or rebuilt by the app from its database.
 * Parcelable, since the app passes it between fragments in a Bundle.
 */
public class LsDeviceInfo implements Parcelable {
    private String broadcastID;
    private String deviceId;
    private String deviceSn;
    private String deviceName;
    private String deviceType;
    private String protocolType;
    private String macAddress;
    private String password;
    private String modelNumber;
    private String softwareVersion;
    private String hardwareVersion;
    private String firmwareVersion;
    private String manufactureName;
    private String systemId;
    private int deviceUserNumber;
    private int maxUserQuantity;
    private int pairStatus;
    private int rssi;
    private String serviceUuid;
    private int registerStatus;
    private String companyID;
    private String manufactureId;
    private boolean supportedBinding;
    private boolean clearUserRecords;
    private String deviceUnit;
    private int discoveryTime;
    private String manufactureData;
    private int battery;
    private int heartRate;

    public LsDeviceInfo() {
    }

    protected LsDeviceInfo(Parcel in) {
        broadcastID = in.readString();
        deviceId = in.readString();
        deviceSn = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        protocolType = in.readString();
        macAddress = in.readString();
        password = in.readString();
        modelNumber = in.readString();
        softwareVersion = in.readString();
        hardwareVersion = in.readString();
        firmwareVersion = in.readString();
        manufactureName = in.readString();
        systemId = in.readString();
        deviceUserNumber = in.readInt();
        maxUserQuantity = in.readInt();
        pairStatus = in.readInt();
        rssi = in.readInt();
        serviceUuid = in.readString();
        registerStatus = in.readInt();
        companyID = in.readString();
        manufactureId = in.readString();
        supportedBinding = in.readInt() != 0;
        clearUserRecords = in.readInt() != 0;
        deviceUnit = in.readString();
        discoveryTime = in.readInt();
        manufactureData = in.readString();
        battery = in.readInt();
        heartRate = in.readInt();
    }

    public static final Creator<LsDeviceInfo> CREATOR = new Creator<LsDeviceInfo>() {
        @Override
        public LsDeviceInfo createFromParcel(Parcel in) {
            return new LsDeviceInfo(in);
        }

        @Override
        public LsDeviceInfo[] newArray(int size) {
            return new LsDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(broadcastID);
        dest.writeString(deviceId);
        dest.writeString(deviceSn);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(protocolType);
        dest.writeString(macAddress);
        dest.writeString(password);
        dest.writeString(modelNumber);
        dest.writeString(softwareVersion);
        dest.writeString(hardwareVersion);
        dest.writeString(firmwareVersion);
        dest.writeString(manufactureName);
        dest.writeString(systemId);
        dest.writeInt(deviceUserNumber);
        dest.writeInt(maxUserQuantity);
        dest.writeInt(pairStatus);
        dest.writeInt(rssi);
        dest.writeString(serviceUuid);
        dest.writeInt(registerStatus);
        dest.writeString(companyID);
        dest.writeString(manufactureId);
        dest.writeInt(supportedBinding ? 1 : 0);
        dest.writeInt(clearUserRecords ? 1 : 0);
        dest.writeString(deviceUnit);
        dest.writeInt(discoveryTime);
        dest.writeString(manufactureData);
        dest.writeInt(battery);
        dest.writeInt(heartRate);
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public void setManufactureName(String manufactureName) {
        this.manufactureName = manufactureName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public int getDeviceUserNumber() {
        return deviceUserNumber;
    }

    public void setDeviceUserNumber(int deviceUserNumber) {
        this.deviceUserNumber = deviceUserNumber;
    }

    public int getMaxUserQuantity() {
        return maxUserQuantity;
    }

    public void setMaxUserQuantity(int maxUserQuantity) {
        this.maxUserQuantity = maxUserQuantity;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void setRegisterStatus(int registerStatus) {
        this.registerStatus = registerStatus;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setManufactureId(String manufactureId) {
        this.manufactureId = manufactureId;
    }

    public void setSupportedBinding(boolean supportedBinding) {
        this.supportedBinding = supportedBinding;
    }

    public void setClearUserRecords(boolean clearUserRecords) {
        this.clearUserRecords = clearUserRecords;
    }

    public void setDeviceUnit(String deviceUnit) {
        this.deviceUnit = deviceUnit;
    }

    public void setDiscoveryTime(int discoveryTime) {
        this.discoveryTime = discoveryTime;
    }

    public void setManufactureData(String manufactureData) {
        this.manufactureData = manufactureData;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public String toString() {
        return "LsDeviceInfo{deviceName=" + deviceName + ", deviceType=" + deviceType + ", protocolType=" + protocolType
                + ", macAddress=" + macAddress + ", broadcastID=" + broadcastID + ", deviceId=" + deviceId + "}";
    }
}
