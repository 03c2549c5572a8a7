/*
 * Stand-in for WeightData_A3 of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Weight reading of a scale of the A3 protocol. A measurement delivered by LsBleManager; its values come from
 * the device a run plays (see LsBleManager#playDevice).
 */
public class WeightData_A3 {
    private String deviceId;
    private String date;
    private double weight;
    private double bodyFatRatio;
    private double bodyWaterRatio;
    private double muscleMassRatio;
    private double boneDensity;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDate() {
        return date;
    }

    public double getWeight() {
        return weight;
    }

    public double getBodyFatRatio() {
        return bodyFatRatio;
    }

    public double getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public double getMuscleMassRatio() {
        return muscleMassRatio;
    }

    public double getBoneDensity() {
        return boneDensity;
    }
}
