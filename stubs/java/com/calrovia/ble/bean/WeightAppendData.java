/*
 * Stand-in for WeightAppendData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * Body composition worked out from a scale's impedance.
 */
public class WeightAppendData {
    private double bodyFatRatio;
    private double bodyWaterRatio;
    private double muscleMassRatio;
    private double boneDensity;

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
