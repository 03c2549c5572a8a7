/*
 * Stand-in for LSSleepAnalyzeVersion of the CalroVia sleep analysis SDK (com.calrovia.lssleepanalyze_ndk),
 * which is not served to this build. Not the vendor's code: written from the app's calls, with only the
 * constants it uses.
 */
package com.calrovia.lssleepanalyze_ndk;

/**
 * Version of the analysis asked for; the stand-in has one analysis for all.
 */
public enum LSSleepAnalyzeVersion {
    LSSleepAnalyzeVersion_V3
}
