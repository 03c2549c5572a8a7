/*
 * Holds what BoundUsersParser.parseDeviceData decodes: nineteen boolean feature flags, the maximum
 * and bound user counts, and the list of bound user ids. All are final fields, set once by the
 * constructor and exposed through getters. The list is stored and returned as the same reference,
 * so changes made to it through getBoundUserIds show up in this object.
 */
package com.landato.wellnesscoach.a6bluetooth;

import java.util.List;

public class FeatureCapabilities {
    /**
     * Bit 0 of the feature word that parseDeviceData reads.
     */
    private final boolean bindNotification;
    /**
     * Feature word bit 1.
     */
    private final boolean unbindNotification;
    /**
     * Feature word bit 2.
     */
    private final boolean utcSupport;
    /**
     * Feature word bit 3.
     */
    private final boolean timeZoneSupport;
    /**
     * Feature word bit 4.
     */
    private final boolean timestampSupport;
    /**
     * Feature word bit 5.
     */
    private final boolean multiUserSupport;
    /**
     * Feature word bit 6.
     */
    private final boolean bodyFatPercentageSupport;
    /**
     * Feature word bit 7.
     */
    private final boolean basalMetabolismSupport;
    /**
     * Feature word bit 8.
     */
    private final boolean musclePercentageSupport;
    /**
     * Feature word bit 9.
     */
    private final boolean muscleMassSupport;
    /**
     * Feature word bit 10.
     */
    private final boolean fatMassSupport;
    /**
     * Feature word bit 11.
     */
    private final boolean softMassSupport;
    /**
     * Feature word bit 12.
     */
    private final boolean bodyMassSupport;
    /**
     * Feature word bit 13.
     */
    private final boolean impedanceSupport;
    /**
     * Feature word bit 14.
     */
    private final boolean babyWeightSupport;
    /**
     * Feature word bit 15.
     */
    private final boolean registrationStatus;
    /**
     * Feature word bit 16.
     */
    private final boolean kitchenScaleSupport;
    /**
     * Feature word bit 17.
     */
    private final boolean boneMassSupport;
    /**
     * Feature word bit 18, the highest bit parseDeviceData reads.
     */
    private final boolean bodyMeterSupport;

    /**
     * Unsigned byte 4 of the record, 0 to 255.
     */
    private final int maxUsers;
    /**
     * Unsigned byte 5 of the record as the device reports it; it is not derived from boundUserIds.
     */
    private final int boundUsers;
    /**
     * Ids 1 to 16 whose bits are set in the record's bind mask.
     */
    private final List<Integer> boundUserIds;

    // getter方法
    public boolean isBindNotification() {
        return bindNotification;
    }

    public boolean isUnbindNotification() {
        return unbindNotification;
    }

    public boolean isUtcSupport() {
        return utcSupport;
    }

    public boolean isTimeZoneSupport() {
        return timeZoneSupport;
    }

    public boolean isTimestampSupport() {
        return timestampSupport;
    }

    public boolean isMultiUserSupport() {
        return multiUserSupport;
    }

    public boolean isBodyFatPercentageSupport() {
        return bodyFatPercentageSupport;
    }

    public boolean isBasalMetabolismSupport() {
        return basalMetabolismSupport;
    }

    public boolean isMusclePercentageSupport() {
        return musclePercentageSupport;
    }

    public boolean isMuscleMassSupport() {
        return muscleMassSupport;
    }

    public boolean isFatMassSupport() {
        return fatMassSupport;
    }

    public boolean isSoftMassSupport() {
        return softMassSupport;
    }

    public boolean isBodyMassSupport() {
        return bodyMassSupport;
    }

    public boolean isImpedanceSupport() {
        return impedanceSupport;
    }

    public boolean isBabyWeightSupport() {
        return babyWeightSupport;
    }

    public boolean isRegistrationStatus() {
        return registrationStatus;
    }

    public boolean isKitchenScaleSupport() {
        return kitchenScaleSupport;
    }

    public boolean isBoneMassSupport() {
        return boneMassSupport;
    }

    public boolean isBodyMeterSupport() {
        return bodyMeterSupport;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public int getBoundUsers() {
        return boundUsers;
    }

    public List<Integer> getBoundUserIds() {
        return boundUserIds;
    }


    /**
     * Arguments are positional: the nineteen booleans must follow the feature-word bit order, bit
     * 0 first, as parseDeviceData passes them.
     */
    public FeatureCapabilities(boolean bindNotification, boolean unbindNotification,
                               boolean utcSupport, boolean timeZoneSupport,
                               boolean timestampSupport, boolean multiUserSupport,
                               boolean bodyFatPercentageSupport, boolean basalMetabolismSupport,
                               boolean musclePercentageSupport, boolean muscleMassSupport,
                               boolean fatMassSupport, boolean softMassSupport,
                               boolean bodyMassSupport, boolean impedanceSupport,
                               boolean babyWeightSupport, boolean registrationStatus,
                               boolean kitchenScaleSupport, boolean boneMassSupport,
                               boolean bodyMeterSupport, int maxUsers, int boundUsers,
                               List<Integer> boundUserIds) {
        this.bindNotification = bindNotification;
        this.unbindNotification = unbindNotification;
        this.utcSupport = utcSupport;
        this.timeZoneSupport = timeZoneSupport;
        this.timestampSupport = timestampSupport;
        this.multiUserSupport = multiUserSupport;
        this.bodyFatPercentageSupport = bodyFatPercentageSupport;
        this.basalMetabolismSupport = basalMetabolismSupport;
        this.musclePercentageSupport = musclePercentageSupport;
        this.muscleMassSupport = muscleMassSupport;
        this.fatMassSupport = fatMassSupport;
        this.softMassSupport = softMassSupport;
        this.bodyMassSupport = bodyMassSupport;
        this.impedanceSupport = impedanceSupport;
        this.babyWeightSupport = babyWeightSupport;
        this.registrationStatus = registrationStatus;
        this.kitchenScaleSupport = kitchenScaleSupport;
        this.boneMassSupport = boneMassSupport;
        this.bodyMeterSupport = bodyMeterSupport;
        this.maxUsers = maxUsers;
        this.boundUsers = boundUsers;
        this.boundUserIds = boundUserIds;
    }

    /**
     * Names every field for logging; boundUserIds prints through the list's own toString.
     */
    @Override
    public String toString() {
        return "FeatureCapabilities{" +
                "bindNotification=" + bindNotification +
                ", unbindNotification=" + unbindNotification +
                ", utcSupport=" + utcSupport +
                ", timeZoneSupport=" + timeZoneSupport +
                ", timestampSupport=" + timestampSupport +
                ", multiUserSupport=" + multiUserSupport +
                ", bodyFatPercentageSupport=" + bodyFatPercentageSupport +
                ", basalMetabolismSupport=" + basalMetabolismSupport +
                ", musclePercentageSupport=" + musclePercentageSupport +
                ", muscleMassSupport=" + muscleMassSupport +
                ", fatMassSupport=" + fatMassSupport +
                ", softMassSupport=" + softMassSupport +
                ", bodyMassSupport=" + bodyMassSupport +
                ", impedanceSupport=" + impedanceSupport +
                ", babyWeightSupport=" + babyWeightSupport +
                ", registrationStatus=" + registrationStatus +
                ", kitchenScaleSupport=" + kitchenScaleSupport +
                ", boneMassSupport=" + boneMassSupport +
                ", bodyMeterSupport=" + bodyMeterSupport +
                ", maxUsers=" + maxUsers +
                ", boundUsers=" + boundUsers +
                ", boundUserIds=" + boundUserIds +
                '}';
    }
}
