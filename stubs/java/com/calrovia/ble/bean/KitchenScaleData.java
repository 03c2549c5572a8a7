/*
 * Stand-in for KitchenScaleData of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.KitchenScaleMeasureStatus;

import java.util.List;

/**
 * Kitchen scale reading: weight in the unit named by getUnit(); with "LB OZ" the pounds are in the section
 * weight and the ounces in the weight. A measurement delivered by LsBleManager; its values come from the
 * device a run plays (see LsBleManager#playDevice).
 */
public class KitchenScaleData {
    private List<KitchenScaleMeasureStatus> measureStatus;
    private String unit;
    private int sectionWeight;
    private double weight;

    public List<KitchenScaleMeasureStatus> getMeasureStatus() {
        return measureStatus;
    }

    public String getUnit() {
        return unit;
    }

    public int getSectionWeight() {
        return sectionWeight;
    }

    public double getWeight() {
        return weight;
    }
}
