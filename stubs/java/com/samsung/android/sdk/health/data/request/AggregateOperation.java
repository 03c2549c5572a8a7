/*
 * Stand-in for AggregateOperation of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which
 * is not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

/**
 * An aggregate over one data type, such as total steps; T is the type of its value.
 */
public final class AggregateOperation<T> {
    private final String dataTypeName;

    AggregateOperation(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public AggregateRequest.Builder<T> getRequestBuilder() {
        return new AggregateRequest.Builder<>(this);
    }
}
