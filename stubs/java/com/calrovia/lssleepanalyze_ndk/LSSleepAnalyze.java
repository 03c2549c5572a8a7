/*
 * Stand-in for LSSleepAnalyze of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk), which is
 * not served to this build. Not the vendor's code: written from the app's calls, with only the members it
 * uses. The vendor's analysis runs in a native library; this one is plain Java and the native stand-in
 * (stubs/native/LSSleepAnalyze.c) is empty.
 */
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a tracker's sleep record into sleeps. The stand-in's own rule: each slot's movement value 0 is deep
 * sleep, 1 to 9 light sleep, 10 or more awake, and 0xFF no data (counted as awake). A day holds at most one
 * sleep, from the first slot of light or deep sleep to the end of the last one.
 */
public class LSSleepAnalyze {

    private static final int NO_DATA = 0xFF;
    private static final int LIGHT_FROM = 1;
    private static final int AWAKE_FROM = 10;

    /**
     * @param hexSleepData one movement value per slot, two hex digits each
     * @param startUtc start of the first slot, in seconds since 1970
     * @param interval length of a slot in seconds
     * @param timeZoneOffset the phone's time zone offset; not needed by the stand-in
     * @return the sleeps found: none or one
     */
    public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hexSleepData, long startUtc, int interval,
            int timeZoneOffset, LSSleepAnalyzeConfig config, LSSleepAnalyzeVersion version) {
        ArrayList<LSSleepAnalyzeResult> results = new ArrayList<>();
        int slots = hexSleepData == null ? 0 : hexSleepData.length() / 2;
        LSSleepStatus[] states = new LSSleepStatus[slots];
        int first = -1;
        int last = -1;
        for (int i = 0; i < slots; i++) {
            int value = Integer.parseInt(hexSleepData.substring(i * 2, i * 2 + 2), 16);
            if (value == NO_DATA || value >= AWAKE_FROM) {
                states[i] = LSSleepStatus.LSSleepStatusAwake;
            } else {
                states[i] = value >= LIGHT_FROM ? LSSleepStatus.LSSleepStatusLight : LSSleepStatus.LSSleepStatusDeep;
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            return results;
        }

        LSSleepAnalyzeResult result = new LSSleepAnalyzeResult();
        result.sleepTimeUTC = startUtc + (long) first * interval;
        result.getupTimeUTC = startUtc + (long) (last + 1) * interval;
        List<LSSleepStatusData> stretches = new ArrayList<>();
        int from = first;
        for (int i = first + 1; i <= last + 1; i++) {
            if (i <= last && states[i] == states[from]) {
                continue;
            }
            LSSleepStatusData stretch = new LSSleepStatusData();
            stretch.status = states[from];
            stretch.startTime = startUtc + (long) from * interval;
            stretch.endTime = startUtc + (long) i * interval;
            stretch.duration = (int) ((stretch.endTime - stretch.startTime) / 60);
            stretches.add(stretch);
            if (stretch.status == LSSleepStatus.LSSleepStatusDeep) {
                result.deepSleepTime += stretch.duration;
            } else if (stretch.status == LSSleepStatus.LSSleepStatusLight) {
                result.lightSleepTime += stretch.duration;
            } else {
                result.awakeSleepTime += stretch.duration;
                result.awakeCount++;
            }
            from = i;
        }
        result.sleepStatus = stretches;
        results.add(result);
        return results;
    }
}
