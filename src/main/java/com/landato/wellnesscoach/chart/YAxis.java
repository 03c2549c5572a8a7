package com.landato.wellnesscoach.chart;

/**
 * A vertical axis of a chart. Its range is the data's unless a minimum or maximum is set.
 */
public class YAxis extends AxisBase {

    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * The set minimum, or NaN to follow the data.
     */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /**
     * The set maximum, or NaN to follow the data.
     */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
