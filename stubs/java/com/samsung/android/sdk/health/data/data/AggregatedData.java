/*
 * Stand-in for AggregatedData of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.data;

import java.time.LocalDateTime;

/**
 * One group of an aggregate: a value over a span of local time.
 */
public interface AggregatedData<T> {

    T getValue();

    T getValueOrDefault(T defaultValue);

    LocalDateTime getStartLocalDateTime();

    LocalDateTime getEndLocalDateTime();
}
