/*
 * Stand-in for DataTypes of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is not
 * served to this build. Not the vendor's code: written from the app's calls (health/SamsungHealthManager.kt,
 * PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

/**
 * The kinds of health data.
 */
public final class DataTypes {
    public static final DataType STEPS = new DataType("STEPS");
    public static final DataType HEART_RATE = new DataType("HEART_RATE");
    public static final DataType BLOOD_PRESSURE = new DataType("BLOOD_PRESSURE");
    public static final DataType BODY_COMPOSITION = new DataType("BODY_COMPOSITION");
    public static final DataType SLEEP = new DataType("SLEEP");
    public static final DataType BLOOD_GLUCOSE = new DataType("BLOOD_GLUCOSE");
    public static final DataType SKIN_TEMPERATURE = new DataType("SKIN_TEMPERATURE");
    public static final DataType BLOOD_OXYGEN = new DataType("BLOOD_OXYGEN");
    public static final DataType EXERCISE = new DataType("EXERCISE");
    public static final DataType ACTIVITY_SUMMARY = new DataType("ACTIVITY_SUMMARY");
    public static final DataType WATER_INTAKE = new DataType("WATER_INTAKE");
}
