/*
 * Stand-in for HealthDataStore of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data;

import android.app.Activity;

import com.samsung.android.sdk.health.data.data.AggregatedData;
import com.samsung.android.sdk.health.data.data.HealthDataPoint;
import com.samsung.android.sdk.health.data.permission.Permission;
import com.samsung.android.sdk.health.data.request.AggregateRequest;
import com.samsung.android.sdk.health.data.request.InsertDataRequest;
import com.samsung.android.sdk.health.data.request.ReadDataRequest;
import com.samsung.android.sdk.health.data.response.DataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Samsung Health's data, as the app sees it. The stand-in keeps it in memory: reads return the records the
 * app inserted, in the requested span, or nothing; aggregates are empty, since the app inserts no steps or
 * activity; a permission request is granted in full, as if the user accepted it.
 */
public class HealthDataStore {

    private final Map<String, List<HealthDataPoint>> records = new HashMap<>();
    private final Set<Permission> grantedPermissions = new HashSet<>();

    HealthDataStore() {
    }

    /**
     * @return those of the given permissions that are granted
     */
    public synchronized Set<Permission> getGrantedPermissions(Set<Permission> permissions) {
        Set<Permission> granted = new HashSet<>(permissions);
        granted.retainAll(grantedPermissions);
        return granted;
    }

    public synchronized Set<Permission> requestPermissions(Set<Permission> permissions, Activity activity) {
        grantedPermissions.addAll(permissions);
        return getGrantedPermissions(permissions);
    }

    public synchronized DataResponse<HealthDataPoint> readData(ReadDataRequest request) {
        List<HealthDataPoint> found = new ArrayList<>();
        List<HealthDataPoint> stored = records.get(request.getDataType().getName());
        if (stored != null) {
            for (HealthDataPoint point : stored) {
                if (request.matches(point)) {
                    found.add(point);
                }
            }
        }
        return new DataResponse<>(found);
    }

    public <T> DataResponse<AggregatedData<T>> aggregateData(AggregateRequest<T> request) {
        return new DataResponse<>(Collections.<AggregatedData<T>>emptyList());
    }

    public synchronized void insertData(InsertDataRequest request) {
        String name = request.getDataType().getName();
        if (!records.containsKey(name)) {
            records.put(name, new ArrayList<HealthDataPoint>());
        }
        records.get(name).addAll(request.getDataList());
    }
}
