/*
 * Stand-in for LocalTimeGroup of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

/**
 * Groups an aggregate is split into, e.g. one per hour.
 */
public final class LocalTimeGroup {
    private final LocalTimeGroupUnit unit;
    private final int multiplier;

    private LocalTimeGroup(LocalTimeGroupUnit unit, int multiplier) {
        this.unit = unit;
        this.multiplier = multiplier;
    }

    public static LocalTimeGroup of(LocalTimeGroupUnit unit, int multiplier) {
        return new LocalTimeGroup(unit, multiplier);
    }
}
