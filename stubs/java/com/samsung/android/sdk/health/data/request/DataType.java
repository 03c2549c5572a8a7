/*
 * Stand-in for DataType of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is not
 * served to this build. Not the vendor's code: written from the app's calls (health/SamsungHealthManager.kt,
 * PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

import com.samsung.android.sdk.health.data.data.Field;

import java.time.Duration;

/**
 * A kind of health data, with the request builders for it; the nested classes hold the fields and aggregates
 * of each kind that the app uses. DataTypes lists the instances.
 */
public class DataType {
    private final String name;

    DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ReadDataRequest.Builder getReadDataRequestBuilder() {
        return new ReadDataRequest.Builder(this);
    }

    public InsertDataRequest.Builder getInsertDataRequestBuilder() {
        return new InsertDataRequest.Builder(this);
    }

    public static final class StepsType {
        public static final AggregateOperation<Long> TOTAL = new AggregateOperation<>("STEPS");
    }

    public static final class HeartRateType {
        public static final Field<Float> HEART_RATE = new Field<>("HEART_RATE");
    }

    public static final class BloodPressureType {
        public static final Field<Float> SYSTOLIC = new Field<>("SYSTOLIC");
        public static final Field<Float> DIASTOLIC = new Field<>("DIASTOLIC");
    }

    public static final class BodyCompositionType {
        public static final Field<Float> WEIGHT = new Field<>("WEIGHT");
    }

    public static final class SkinTemperatureType {
        public static final Field<Float> SKIN_TEMPERATURE = new Field<>("SKIN_TEMPERATURE");
    }

    public static final class ActivitySummaryType {
        public static final AggregateOperation<Duration> TOTAL_ACTIVE_TIME =
                new AggregateOperation<>("ACTIVITY_SUMMARY");
    }
}
