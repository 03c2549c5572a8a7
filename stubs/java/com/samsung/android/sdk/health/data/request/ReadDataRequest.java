/*
 * Stand-in for ReadDataRequest of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

import com.samsung.android.sdk.health.data.data.HealthDataPoint;

/**
 * A request for the records of one data type in a span of local time.
 */
public final class ReadDataRequest {
    private final DataType dataType;
    private final LocalTimeFilter filter;

    private ReadDataRequest(Builder builder) {
        dataType = builder.dataType;
        filter = builder.filter;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Whether a record starts in the requested span; with no span, every record does (not an SDK method; used
     * by the stand-in's store).
     */
    public boolean matches(HealthDataPoint point) {
        return filter == null || filter.contains(point.getStartLocalDateTime());
    }

    public static final class Builder {
        private final DataType dataType;
        private LocalTimeFilter filter;

        Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder setLocalTimeFilter(LocalTimeFilter filter) {
            this.filter = filter;
            return this;
        }

        public ReadDataRequest build() {
            return new ReadDataRequest(this);
        }
    }
}
