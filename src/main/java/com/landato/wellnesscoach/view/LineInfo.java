package com.landato.wellnesscoach.view;

import com.landato.wellnesscoach.entity.MTDatasForGraphResult;

/**
 * One curve of a line chart. LineChart draws {@link #getPoints()}, one value per step; the
 * multi-color and temperature charts draw the dated rows of {@link #getDatasForGraphResult()}.
 * Values are mapped between {@link #getMinValue()} and {@link #getMaxValue()}, and the curve is
 * drawn in the color resource {@link #getLineColor()}.
 */
public class LineInfo {

    private MTDatasForGraphResult datasForGraphResult;
    private float[] points;
    /** A color resource id, such as R.color.app_theme_blue. */
    private int lineColor;
    private int minValue;
    private int maxValue;

    public MTDatasForGraphResult getDatasForGraphResult() {
        return datasForGraphResult;
    }

    public void setDatasForGraphResult(MTDatasForGraphResult datasForGraphResult) {
        this.datasForGraphResult = datasForGraphResult;
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        this.points = points;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
