/*
 * Models a service reply as a code and message string plus a data object that holds two lists:
 * paired devices and wifi scale settings. DataBean and its nested DevicesBean and WifiScale are
 * static classes, so each can be created without an outer instance. Fields keep capitalised,
 * underscored names such as Device_Name. The setters take parameters differing only in case, such
 * as device_Name, except where SN and SSID reuse the field's own name. Unset int fields read 0 and
 * unset strings and lists read null, so callers check each level before going deeper.
 */
package com.landato.wellnesscoach.entity;

import java.util.List;

public class DeviceEntity {
    /**
     * Status code held as a string, so compare it with equals rather than ==.
     */
    private String code;
    private String message;
    /**
     * Stays null until setData runs, so calling getData().getDevices() on a reply without data
     * throws NullPointerException.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until set, and getDevices hands back this stored list itself, so changes made
         * through the getter change this object.
         */
        private List<DevicesBean> Devices;
        /**
         * A list kept beside Devices with one WifiScale per entry. Nothing here links a scale
         * entry to a device entry.
         */
        private List<WifiScale> WifiScaleSetting;

        public List<DevicesBean> getDevices() {
            return Devices;
        }

        public void setDevices(List<DevicesBean> devices) {
            Devices = devices;
        }

        public List<WifiScale> getWifiScaleSetting() {
            return WifiScaleSetting;
        }

        public void setWifiScaleSetting(List<WifiScale> wifiScaleSetting) {
            WifiScaleSetting = wifiScaleSetting;
        }

        /**
         * One paired device, made of string descriptors plus the int fields Id, User_Number,
         * Max_User_Number and MemberId.
         */
        public static class DevicesBean {
            /**
             * Defaults to 0 when never set, which cannot be told apart from a real id of 0.
             */
            private int Id;
            private String Device_Name;
            private String Device_Address;
            private String Device_Type;
            private String Device_Id;
            private String Device_Sn;
            private String Device_Pairflags;
            private String Device_ModelNumber;
            private String Device_Password;
            private String Device_BrocastID;
            private String Software_Version;
            private String Hardware_Version;
            private String Firmware_Version;
            private String Manufacture_Name;
            private String Device_SystemID;
            private String Device_Model;
            /**
             * User_Number and Max_User_Number are separate ints and no setter checks one against
             * the other, so a value of 5 with a maximum of 4 is stored as given.
             */
            private int User_Number;
            private String User_Name;
            private String Service_Uuid;
            private String Device_Status;
            private int Max_User_Number;
            private String Protocol_Type;
            /**
             * An int here but a String in WifiScale. Matching the two by member therefore needs a
             * conversion, for example String.valueOf(getMemberId()) compared with equals.
             */
            private int MemberId;

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getDevice_Name() {
                return Device_Name;
            }

            /**
             * The parameter device_Name differs from the field Device_Name only in case, which
             * Java treats as distinct names, so the bare assignment sets the field without this.
             */
            public void setDevice_Name(String device_Name) {
                Device_Name = device_Name;
            }

            public String getDevice_Address() {
                return Device_Address;
            }

            public void setDevice_Address(String device_Address) {
                Device_Address = device_Address;
            }

            public String getDevice_Type() {
                return Device_Type;
            }

            public void setDevice_Type(String device_Type) {
                Device_Type = device_Type;
            }

            public String getDevice_Id() {
                return Device_Id;
            }

            public void setDevice_Id(String device_Id) {
                Device_Id = device_Id;
            }

            public String getDevice_Sn() {
                return Device_Sn;
            }

            public void setDevice_Sn(String device_Sn) {
                Device_Sn = device_Sn;
            }

            public String getDevice_Pairflags() {
                return Device_Pairflags;
            }

            public void setDevice_Pairflags(String device_Pairflags) {
                Device_Pairflags = device_Pairflags;
            }

            public String getDevice_ModelNumber() {
                return Device_ModelNumber;
            }

            public void setDevice_ModelNumber(String device_ModelNumber) {
                Device_ModelNumber = device_ModelNumber;
            }

            public String getDevice_Password() {
                return Device_Password;
            }

            public void setDevice_Password(String device_Password) {
                Device_Password = device_Password;
            }

            public String getDevice_BrocastID() {
                return Device_BrocastID;
            }

            public void setDevice_BrocastID(String device_BrocastID) {
                Device_BrocastID = device_BrocastID;
            }

            public String getSoftware_Version() {
                return Software_Version;
            }

            public void setSoftware_Version(String software_Version) {
                Software_Version = software_Version;
            }

            public String getHardware_Version() {
                return Hardware_Version;
            }

            public void setHardware_Version(String hardware_Version) {
                Hardware_Version = hardware_Version;
            }

            public String getFirmware_Version() {
                return Firmware_Version;
            }

            public void setFirmware_Version(String firmware_Version) {
                Firmware_Version = firmware_Version;
            }

            public String getManufacture_Name() {
                return Manufacture_Name;
            }

            public void setManufacture_Name(String manufacture_Name) {
                Manufacture_Name = manufacture_Name;
            }

            public String getDevice_SystemID() {
                return Device_SystemID;
            }

            public void setDevice_SystemID(String device_SystemID) {
                Device_SystemID = device_SystemID;
            }

            public String getDevice_Model() {
                return Device_Model;
            }

            public void setDevice_Model(String device_Model) {
                Device_Model = device_Model;
            }

            public int getUser_Number() {
                return User_Number;
            }

            public void setUser_Number(int user_Number) {
                User_Number = user_Number;
            }

            public String getUser_Name() {
                return User_Name;
            }

            public void setUser_Name(String user_Name) {
                User_Name = user_Name;
            }

            public String getService_Uuid() {
                return Service_Uuid;
            }

            public void setService_Uuid(String service_Uuid) {
                Service_Uuid = service_Uuid;
            }

            public String getDevice_Status() {
                return Device_Status;
            }

            public void setDevice_Status(String device_Status) {
                Device_Status = device_Status;
            }

            public int getMax_User_Number() {
                return Max_User_Number;
            }

            public void setMax_User_Number(int max_User_Number) {
                Max_User_Number = max_User_Number;
            }

            public String getProtocol_Type() {
                return Protocol_Type;
            }

            public void setProtocol_Type(String protocol_Type) {
                Protocol_Type = protocol_Type;
            }

            public int getMemberId() {
                return MemberId;
            }

            public void setMemberId(int memberId) {
                MemberId = memberId;
            }
        }

        /**
         * One wifi scale setting. Every field but Id is a String, dates and the time span
         * included, so any parsing is left to callers.
         */
        public static class WifiScale {
            private int Id;
            private String Mac;
            private String ScaleUserID;
            private String SN;
            private String MemberId;
            private String UploadDate;
            private String CreatedDate;
            private String SSID;
            private String WaitRepair;
            /**
             * Kept as a String like UploadDate and CreatedDate, and nothing here checks its
             * format.
             */
            private String UploadDateTimeSpan;
            private String Lang;

            public String getUploadDateTimeSpan() {
                return UploadDateTimeSpan;
            }

            public void setUploadDateTimeSpan(String uploadDateTimeSpan) {
                UploadDateTimeSpan = uploadDateTimeSpan;
            }

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getMac() {
                return Mac;
            }

            public void setMac(String mac) {
                Mac = mac;
            }

            public String getScaleUserID() {
                return ScaleUserID;
            }

            public void setScaleUserID(String scaleUserID) {
                ScaleUserID = scaleUserID;
            }

            public String getSN() {
                return SN;
            }

            /**
             * Here the parameter has the same name as the field, so this.SN is required. A bare SN
             * = SN would assign the parameter to itself and leave the field unchanged.
             */
            public void setSN(String SN) {
                this.SN = SN;
            }

            public String getMemberId() {
                return MemberId;
            }

            public void setMemberId(String memberId) {
                MemberId = memberId;
            }

            public String getUploadDate() {
                return UploadDate;
            }

            public void setUploadDate(String uploadDate) {
                UploadDate = uploadDate;
            }

            public String getCreatedDate() {
                return CreatedDate;
            }

            public void setCreatedDate(String createdDate) {
                CreatedDate = createdDate;
            }

            public String getSSID() {
                return SSID;
            }

            /**
             * Same shadowing as in setSN, hence this.SSID.
             */
            public void setSSID(String SSID) {
                this.SSID = SSID;
            }

            public String getWaitRepair() {
                return WaitRepair;
            }

            public void setWaitRepair(String waitRepair) {
                WaitRepair = waitRepair;
            }

            public String getLang() {
                return Lang;
            }

            public void setLang(String lang) {
                Lang = lang;
            }
        }
    }
}
