/*
 * Stand-in for LSSleepStatus of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk), which is
 * not served to this build. Not the vendor's code: written from the app's calls, with only the constants it
 * uses.
 */
package com.calrovia.lssleepanalyze_ndk;

/**
 * State of a stretch of sleep.
 */
public enum LSSleepStatus {
    LSSleepStatusAwake, LSSleepStatusLight, LSSleepStatusDeep
}
