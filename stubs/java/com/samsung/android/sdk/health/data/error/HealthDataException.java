/*
 * Stand-in for HealthDataException of the Samsung Health Data SDK (com.samsung.android.sdk.health.data),
 * which is not served to this build. Not the vendor's code: written from the app's calls
 * (health/SamsungHealthManager.kt, PermissionHelper.kt, PermissionCallback.kt, SamsungHealthFragment), with
 * only the members they use.
 */
package com.samsung.android.sdk.health.data.error;

/**
 * A failure of a Samsung Health request.
 */
public class HealthDataException extends Exception {

    public HealthDataException(String message) {
        super(message);
    }
}
