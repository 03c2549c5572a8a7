/*
 * Declares an empty, final, public class in the fragment package; it has no fields, methods or
 * constructors of its own.
 */
package com.landato.wellnesscoach.fragment;

public final class SleepChartFragment$$ExternalSyntheticBackportWithForwarding0 {
}
