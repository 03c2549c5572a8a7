package com.landato.wellnesscoach.graph;

import android.graphics.Color;

/**
 * The window of a {@link GraphView} onto its series: the x and y ranges shown. A range set in code
 * is used once its bounds are made manual; otherwise the window fits the data. A scrollable
 * window can be dragged sideways within the data and the x range set in code; a scalable one can
 * be pinched wider or narrower. Horizontal labels are counted from a reference x (see
 * {@link #getReferenceX()}).
 */
public class Viewport {

    private final GraphView graphView;

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private double referenceX = Double.NaN;
    private boolean xAxisBoundsManual;
    private boolean yAxisBoundsManual;
    private boolean scrollable;
    private boolean scalable;
    private boolean drawBorder;
    private int borderColor = Color.BLACK;

    Viewport(GraphView graphView) {
        this.graphView = graphView;
    }

    /**
     * @param completeRange true for the highest x of all the data, false for the right edge of
     *                      the window
     */
    public double getMaxX(boolean completeRange) {
        if (completeRange || !xAxisBoundsManual) {
            return graphView.getDataMaxX();
        }
        return maxX;
    }

    double getCurrentMinX() {
        return xAxisBoundsManual ? minX : graphView.getDataMinX();
    }

    double getCurrentMaxX() {
        return getMaxX(false);
    }

    double getCurrentMinY() {
        return yAxisBoundsManual ? minY : graphView.getDataMinY();
    }

    double getCurrentMaxY() {
        return yAxisBoundsManual ? maxY : graphView.getDataMaxY();
    }

    /**
     * Sets the left edge of the window; the horizontal labels are then counted from it.
     */
    public void setMinX(double minX) {
        this.minX = minX;
        this.referenceX = minX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    /**
     * Sets the left edge of the window but counts the horizontal labels from referenceX, so that
     * they stay on the same days when the window is widened or narrowed.
     */
    public void setNewMinx(double minX, double referenceX) {
        this.minX = minX;
        this.referenceX = referenceX;
    }

    /**
     * The x from which horizontal labels are counted in steps: the last left edge set with
     * {@link #setMinX(double)}, or the one given to {@link #setNewMinx(double, double)}. Before
     * either, the left edge of the window.
     */
    public double getReferenceX() {
        return Double.isNaN(referenceX) ? getCurrentMinX() : referenceX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    /**
     * True to show the x range set in code rather than fit the window to the data.
     */
    public void setXAxisBoundsManual(boolean manual) {
        xAxisBoundsManual = manual;
    }

    /**
     * True to show the y range set in code rather than fit the window to the data.
     */
    public void setYAxisBoundsManual(boolean manual) {
        yAxisBoundsManual = manual;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    boolean isScrollable() {
        return scrollable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    boolean isScalable() {
        return scalable;
    }

    /**
     * Whether a frame is drawn around the plotting area.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    boolean isDrawBorder() {
        return drawBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    int getBorderColor() {
        return borderColor;
    }

    /**
     * Shows the x range [minX, maxX] from now on; used by scrolling and pinching.
     */
    void moveXWindow(double minX, double maxX) {
        if (!xAxisBoundsManual) {
            referenceX = getReferenceX();
            xAxisBoundsManual = true;
        }
        this.minX = minX;
        this.maxX = maxX;
    }
}
