/*
 * Stand-in for HealthDataPoint of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.data;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/**
 * One record in Samsung Health: a time span and its field values. Local times are in the phone's zone.
 */
public final class HealthDataPoint {
    private final Instant startTime;
    private final Instant endTime;
    private final Map<Field<?>, Object> values;

    private HealthDataPoint(Builder builder) {
        startTime = builder.startTime;
        endTime = builder.endTime;
        values = new HashMap<>(builder.values);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the field's value, or null when the record has none
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Field<T> field) {
        return (T) values.get(field);
    }

    public <T> T getValueOrDefault(Field<T> field, T defaultValue) {
        T value = getValue(field);
        return value != null ? value : defaultValue;
    }

    public LocalDateTime getStartLocalDateTime() {
        return LocalDateTime.ofInstant(startTime, ZoneId.systemDefault());
    }

    public LocalDateTime getEndLocalDateTime() {
        return LocalDateTime.ofInstant(endTime, ZoneId.systemDefault());
    }

    public static final class Builder {
        private Instant startTime;
        private Instant endTime;
        private final Map<Field<?>, Object> values = new HashMap<>();

        public Builder setStartTime(Instant startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(Instant endTime) {
            this.endTime = endTime;
            return this;
        }

        public <T> Builder addFieldData(Field<T> field, T value) {
            values.put(field, value);
            return this;
        }

        public HealthDataPoint build() {
            return new HealthDataPoint(this);
        }
    }
}
