/*
 * Stand-in for Field of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is not
 * served to this build. Not the vendor's code: written from the app's calls (health/SamsungHealthManager.kt,
 * PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with only the members they use.
 */
package com.samsung.android.sdk.health.data.data;

/**
 * A value a data point carries, such as a weight; T is its type.
 */
public final class Field<T> {
    private final String name;

    public Field(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
