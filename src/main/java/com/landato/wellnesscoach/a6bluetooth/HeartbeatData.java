/*
 * Heartbeat values set by parseHeartbeat; fields whose flag bit is absent keep their defaults.
 */
package com.landato.wellnesscoach.a6bluetooth;

public class HeartbeatData {
    public String sn;
    public String macAddress;
    public int batteryLevel;
    public int rssi;
    public long timestamp;
}
