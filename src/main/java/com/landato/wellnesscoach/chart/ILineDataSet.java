package com.landato.wellnesscoach.chart;

import android.graphics.DashPathEffect;

import java.util.List;

/**
 * A data set as {@link MyLineChart} draws it: entries in x order and how to draw them.
 */
public interface ILineDataSet {

    List<Entry> getValues();

    /** The legend label, or null for none. */
    String getLabel();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    float getLineWidth();

    /** The dash of the line, or null for a solid line. */
    DashPathEffect getDashPathEffect();

    int getCircleColor();

    /** The radius of the dot at each entry, in dp; 0 for none. */
    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawIconsEnabled();

    /** The size of the value written above each entry, in dp; 0 for none. */
    float getValueTextSize();

    boolean isHighlightEnabled();

    boolean isVerticalHighlightIndicatorEnabled();

    boolean isHorizontalHighlightIndicatorEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();
}
