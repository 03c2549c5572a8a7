package com.landato.wellnesscoach.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets of a {@link MyLineChart} and the range of all their entries.
 */
public class LineData {

    private final List<ILineDataSet> dataSets = new ArrayList<>();
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineData(List<ILineDataSet> dataSets) {
        if (dataSets != null) {
            this.dataSets.addAll(dataSets);
        }
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /**
     * Works out the range of the entries again, after a data set has changed.
     */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.getValues().isEmpty()) {
                continue;
            }
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    /** True when no data set has an entry. */
    boolean isEmpty() {
        return xMin > xMax;
    }

    float getXMin() {
        return xMin;
    }

    float getXMax() {
        return xMax;
    }

    float getYMin() {
        return yMin;
    }

    float getYMax() {
        return yMax;
    }
}
