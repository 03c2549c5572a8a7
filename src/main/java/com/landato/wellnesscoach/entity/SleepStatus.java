package com.landato.wellnesscoach.entity;

import java.util.Date;

/**
 * One sleep state sample of a tracker: its value and its time in seconds since the epoch.
 * Samples sort by time.
 */
public class SleepStatus implements Comparable<SleepStatus> {

    private int value;
    private long utc;

    public SleepStatus(int value, long utc) {
        this.value = value;
        this.utc = utc;
    }

    public int getValue() {
        return value;
    }

    public long getUtc() {
        return utc;
    }

    public Date getDate() {
        return new Date(utc * 1000);
    }

    @Override
    public int compareTo(SleepStatus other) {
        return Long.compare(utc, other.utc);
    }
}
