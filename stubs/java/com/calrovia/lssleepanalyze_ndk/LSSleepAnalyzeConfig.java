/*
 * Stand-in for LSSleepAnalyzeConfig of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk),
 * which is not served to this build. Not the vendor's code: written from the app's calls, with only the
 * members it uses.
 */
package com.calrovia.lssleepanalyze_ndk;

/**
 * Options of an analysis (heart rate, naps, several sleeps a day). The stand-in's analysis keeps them but
 * finds one sleep a day whatever they say.
 */
public class LSSleepAnalyzeConfig {
    private boolean enableHR;
    private boolean enableNap;
    private boolean enableMulti;

    public void setEnableHR(boolean enableHR) {
        this.enableHR = enableHR;
    }

    public void setEnableNap(boolean enableNap) {
        this.enableNap = enableNap;
    }

    public void setEnableMulti(boolean enableMulti) {
        this.enableMulti = enableMulti;
    }
}
