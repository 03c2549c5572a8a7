/*
 * Stand-in for Permission of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is not
 * served to this build. Not the vendor's code: written from the app's calls (health/SamsungHealthManager.kt,
 * PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with only the members they use.
 */
package com.samsung.android.sdk.health.data.permission;

import com.samsung.android.sdk.health.data.request.DataType;

import java.util.Objects;

/**
 * Read or write access to one data type; equal when both match.
 */
public final class Permission {
    private final DataType dataType;
    private final AccessType accessType;

    private Permission(DataType dataType, AccessType accessType) {
        this.dataType = dataType;
        this.accessType = accessType;
    }

    public static Permission of(DataType dataType, AccessType accessType) {
        return new Permission(dataType, accessType);
    }

    public DataType getDataType() {
        return dataType;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Permission)) {
            return false;
        }
        Permission other = (Permission) o;
        return dataType.getName().equals(other.dataType.getName()) && accessType == other.accessType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType.getName(), accessType);
    }
}
