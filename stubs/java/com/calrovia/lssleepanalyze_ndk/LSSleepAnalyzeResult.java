/*
 * Stand-in for LSSleepAnalyzeResult of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk),
 * which is not served to this build. Not the vendor's code: written from the app's calls, with only the
 * members it uses.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.List;

/**
 * One sleep found by LSSleepAnalyze.
 */
public class LSSleepAnalyzeResult {
    /** Falling asleep and getting up, in seconds since 1970. */
    public long sleepTimeUTC;
    public long getupTimeUTC;
    /** Minutes spent in each state between the two. */
    public int deepSleepTime;
    public int lightSleepTime;
    public int awakeSleepTime;
    /** How many times the sleeper woke up. */
    public int awakeCount;
    public List<LSSleepStatusData> sleepStatus;
}
