/*
 * Stand-in for DataResponse of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.response;

import java.util.List;

/**
 * What a read or an aggregate returns.
 */
public final class DataResponse<T> {
    private final List<T> dataList;

    public DataResponse(List<T> dataList) {
        this.dataList = dataList;
    }

    public List<T> getDataList() {
        return dataList;
    }
}
