package com.landato.wellnesscoach.graph.series;

import android.graphics.Canvas;

import com.landato.wellnesscoach.graph.GraphView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The points of one curve of a {@link GraphView}, kept in x order, and what to do when one is
 * tapped.
 * <p>
 * A series is drawn against the graph's vertical range, unless it is a percent series: that one is
 * drawn against its own range ({@link #setSeriesMinY(double)} to {@link #setSeriesMaxY(double)},
 * by default its lowest and highest y), which the graph's right axis shows. That lets a graph show
 * weights and percentages together.
 */
public abstract class Series<E extends DataPointInterface> {

    protected final List<E> data = new ArrayList<>();
    private OnDataPointTapListener tapListener;
    private boolean percent;
    private double seriesMinY = Double.NaN;
    private double seriesMaxY = Double.NaN;

    protected Series(E[] points) {
        if (points != null) {
            data.addAll(Arrays.asList(points));
        }
        Collections.sort(data, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                return Double.compare(a.getX(), b.getX());
            }
        });
    }

    public void setOnDataPointTapListener(OnDataPointTapListener listener) {
        tapListener = listener;
    }

    /**
     * True to draw this series against its own vertical range instead of the graph's.
     */
    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public boolean isPercent() {
        return percent;
    }

    public void setSeriesMinY(double minY) {
        seriesMinY = minY;
    }

    public void setSeriesMaxY(double maxY) {
        seriesMaxY = maxY;
    }

    /**
     * The bottom of this series' own vertical range.
     */
    public double getSeriesMinY() {
        return Double.isNaN(seriesMinY) ? getLowestValueY() : seriesMinY;
    }

    /**
     * The top of this series' own vertical range.
     */
    public double getSeriesMaxY() {
        return Double.isNaN(seriesMaxY) ? getHighestValueY() : seriesMaxY;
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public double getLowestValueX() {
        return data.isEmpty() ? 0 : data.get(0).getX();
    }

    public double getHighestValueX() {
        return data.isEmpty() ? 0 : data.get(data.size() - 1).getX();
    }

    public double getLowestValueY() {
        double min = Double.POSITIVE_INFINITY;
        for (E point : data) {
            min = Math.min(min, point.getY());
        }
        return data.isEmpty() ? 0 : min;
    }

    public double getHighestValueY() {
        double max = Double.NEGATIVE_INFINITY;
        for (E point : data) {
            max = Math.max(max, point.getY());
        }
        return data.isEmpty() ? 0 : max;
    }

    /**
     * Draws the series on the graph's canvas, which is clipped to the plotting area.
     */
    public abstract void draw(GraphView graphView, Canvas canvas);

    /**
     * The point drawn nearest to the pixel (x, y), if it lies within maxDistance pixels, or null.
     */
    public DataPointInterface findDataPoint(GraphView graphView, float x, float y, float maxDistance) {
        DataPointInterface nearest = null;
        double best = maxDistance;
        for (E point : data) {
            double distance = Math.hypot(graphView.xToPixel(point.getX()) - x, graphView.yToPixel(point.getY(), this) - y);
            if (distance <= best) {
                best = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * Tells the tap listener that the point was tapped.
     */
    public void tap(DataPointInterface point) {
        if (tapListener != null) {
            tapListener.onTap(this, point);
        }
    }
}
