package com.landato.wellnesscoach.chart.listener;

import com.landato.wellnesscoach.chart.Entry;
import com.landato.wellnesscoach.chart.Highlight;

/**
 * Told when a tap on a chart selects a value, or selects nothing.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
