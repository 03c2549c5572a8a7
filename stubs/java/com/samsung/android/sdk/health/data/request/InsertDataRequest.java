/*
 * Stand-in for InsertDataRequest of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which
 * is not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

import com.samsung.android.sdk.health.data.data.HealthDataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to store records of one data type.
 */
public final class InsertDataRequest {
    private final DataType dataType;
    private final List<HealthDataPoint> dataList;

    private InsertDataRequest(Builder builder) {
        dataType = builder.dataType;
        dataList = new ArrayList<>(builder.dataList);
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<HealthDataPoint> getDataList() {
        return dataList;
    }

    public static final class Builder {
        private final DataType dataType;
        private final List<HealthDataPoint> dataList = new ArrayList<>();

        Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder addData(HealthDataPoint point) {
            dataList.add(point);
            return this;
        }

        public InsertDataRequest build() {
            return new InsertDataRequest(this);
        }
    }
}
