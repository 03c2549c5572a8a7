/*
 * Stand-in for WeightUserInfo of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;

/**
 * Profile of the user that a scale or tracker is set up for.
 */
public class WeightUserInfo {
    private int age;
    private int height;
    private float waistline;
    private float goalWeight;
    private SexType sex;
    private UnitType unit;
    private boolean athlete;
    private int athleteActivityLevel;
    private int productUserNumber;
    private String macAddress;
    private String deviceId;

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWaistline(float waistline) {
        this.waistline = waistline;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public void setSex(SexType sex) {
        this.sex = sex;
    }

    public void setUnit(UnitType unit) {
        this.unit = unit;
    }

    public void setAthlete(boolean athlete) {
        this.athlete = athlete;
    }

    public void setAthleteActivityLevel(int athleteActivityLevel) {
        this.athleteActivityLevel = athleteActivityLevel;
    }

    public void setProductUserNumber(int productUserNumber) {
        this.productUserNumber = productUserNumber;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
