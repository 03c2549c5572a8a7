/*
 * Stand-in for LSSleepStatusData of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk), which
 * is not served to this build. Not the vendor's code: written from the app's calls, with only the members it
 * uses.
 */
package com.calrovia.lssleepanalyze_ndk;

/**
 * One stretch of a sleep in a single state.
 */
public class LSSleepStatusData {
    public LSSleepStatus status;
    /** Start and end of the stretch, in seconds since 1970. */
    public long startTime;
    public long endTime;
    /** Length of the stretch in minutes. */
    public int duration;
}
