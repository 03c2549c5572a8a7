/*
 * Stand-in for WeightData_A2 of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Weight reading of a scale of the A2 protocol. A measurement delivered by LsBleManager; its values come from
 * the device a run plays (see LsBleManager#playDevice).
 */
public class WeightData_A2 {
    private String deviceId;
    private String date;
    private double weight;
    private double resistance_2;
    private float bodyFatRatio;
    private float bodyWaterRatio;
    private float muscleMassRatio;
    private float boneDensity;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDate() {
        return date;
    }

    public double getWeight() {
        return weight;
    }

    public double getResistance_2() {
        return resistance_2;
    }

    public float getBodyFatRatio() {
        return bodyFatRatio;
    }

    public void setBodyFatRatio(float bodyFatRatio) {
        this.bodyFatRatio = bodyFatRatio;
    }

    public float getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public void setBodyWaterRatio(float bodyWaterRatio) {
        this.bodyWaterRatio = bodyWaterRatio;
    }

    public float getMuscleMassRatio() {
        return muscleMassRatio;
    }

    public void setMuscleMassRatio(float muscleMassRatio) {
        this.muscleMassRatio = muscleMassRatio;
    }

    public float getBoneDensity() {
        return boneDensity;
    }

    public void setBoneDensity(float boneDensity) {
        this.boneDensity = boneDensity;
    }
}
