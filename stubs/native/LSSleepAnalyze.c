/*
 * Stand-in for the sleep analysis SDK's native library (libLSSleepAnalyze.so), not the vendor's code.
 * DashboardFragment loads it with System.loadLibrary("LSSleepAnalyze"); the analysis itself is done by the
 * Java stand-in com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze in stubs/java, so this library is empty.
 */
