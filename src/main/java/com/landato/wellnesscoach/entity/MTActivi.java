package com.landato.wellnesscoach.entity;

/**
 * Reply of the activity tracker lookup, read with Gson: a numeric code (200 when found) and the
 * tracker's identity.
 */
public class MTActivi {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Identity of the tracker: device id, serial number, raw MAC (12 hex digits) and name.
     */
    public static class Data {

        private String deviceId;
        private String sn;
        private String mac;
        private String name;

        public String getDeviceId() {
            return deviceId;
        }

        public String getSn() {
            return sn;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }
    }
}
