/*
 * Stand-in for LocalTimeFilter of the Samsung Health Data SDK (com.samsung.android.sdk.health.data), which is
 * not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.request;

import java.time.LocalDateTime;

/**
 * A span of local time that a request reads; both ends are included.
 */
public final class LocalTimeFilter {
    private final LocalDateTime start;
    private final LocalDateTime end;

    private LocalTimeFilter(LocalDateTime start, LocalDateTime end) {
        this.start = start;
        this.end = end;
    }

    public static LocalTimeFilter of(LocalDateTime start, LocalDateTime end) {
        return new LocalTimeFilter(start, end);
    }

    /**
     * Whether the time falls in the span (not an SDK method; used by the stand-in's store).
     */
    public boolean contains(LocalDateTime time) {
        return time != null && !time.isBefore(start) && !time.isAfter(end);
    }
}
