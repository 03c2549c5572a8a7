package com.landato.wellnesscoach.graph;

import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a {@link GraphView} puts its axis labels and grid lines, and how it writes them.
 * <p>
 * The labels are spread evenly: the given number of horizontal labels spans the window's x range
 * in equal steps counted from the viewport's reference x, and the vertical labels span the y
 * range from its bottom. With human rounding (the default) a step is rounded to 1, 2 or 5 times a
 * power of ten and the labels fall on its multiples instead.
 */
public class GridLabelRenderer {

    private static final double EPSILON = 1e-9;

    private final GraphView graphView;

    private LabelFormatter labelFormatter = new DefaultLabelFormatter();
    private LabelFormatter verticalAxisFormatter;
    private boolean humanRounding = true;
    private Typeface textFont;
    private float textSize;
    private int numHorizontalLabels = 5;
    private int numVerticalLabels = 5;

    private double horizontalStep;
    private double firstHorizontalLabel;
    private double verticalStep;
    private double firstVerticalLabel;

    GridLabelRenderer(GraphView graphView) {
        this.graphView = graphView;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                graphView.getResources().getDisplayMetrics());
    }

    /**
     * Writes the labels of both axes, unless the vertical axis has its own formatter.
     */
    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    /**
     * Writes the labels of the vertical axis (the left one) instead of the label formatter.
     */
    public void setmVerticalAxisFormatter(LabelFormatter verticalAxisFormatter) {
        this.verticalAxisFormatter = verticalAxisFormatter;
    }

    LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }

    LabelFormatter getVerticalAxisFormatter() {
        return verticalAxisFormatter != null ? verticalAxisFormatter : labelFormatter;
    }

    public void setHumanRounding(boolean humanRounding) {
        this.humanRounding = humanRounding;
    }

    public void setTextFont(Typeface textFont) {
        this.textFont = textFont;
    }

    Typeface getTextFont() {
        return textFont;
    }

    /**
     * The label text size, in pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    float getTextSize() {
        return textSize;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = Math.max(count, 2);
    }

    public void setNumVerticalLabels(int count) {
        numVerticalLabels = Math.max(count, 2);
    }

    /**
     * Works out the label steps for the viewport's current window. The graph does this before
     * every drawing too.
     */
    public void adjustSteps() {
        Viewport viewport = graphView.getViewport();
        double minX = viewport.getCurrentMinX();
        double maxX = viewport.getCurrentMaxX();
        horizontalStep = step(maxX - minX, numHorizontalLabels);
        if (humanRounding) {
            firstHorizontalLabel = Math.ceil(minX / horizontalStep - EPSILON) * horizontalStep;
        } else {
            double reference = viewport.getReferenceX();
            firstHorizontalLabel = reference + Math.ceil((minX - reference) / horizontalStep - EPSILON) * horizontalStep;
        }

        double minY = viewport.getCurrentMinY();
        double maxY = viewport.getCurrentMaxY();
        verticalStep = step(maxY - minY, numVerticalLabels);
        firstVerticalLabel = humanRounding ? Math.ceil(minY / verticalStep - EPSILON) * verticalStep : minY;
    }

    private double step(double span, int count) {
        double step = span / (count - 1);
        if (!(step > 0)) {
            return 1;
        }
        if (humanRounding) {
            double power = Math.pow(10, Math.floor(Math.log10(step)));
            double unit = step / power;
            step = (unit <= 1 ? 1 : unit <= 2 ? 2 : unit <= 5 ? 5 : 10) * power;
        }
        return step;
    }

    /**
     * The x values of the horizontal labels inside the window, left to right.
     */
    List<Double> getHorizontalLabelValues() {
        double maxX = graphView.getViewport().getCurrentMaxX();
        return values(firstHorizontalLabel, horizontalStep, maxX);
    }

    /**
     * The y values of the vertical labels, bottom to top.
     */
    List<Double> getVerticalLabelValues() {
        double maxY = graphView.getViewport().getCurrentMaxY();
        return values(firstVerticalLabel, verticalStep, maxY);
    }

    /**
     * Values of the right axis, whose range runs from min to max in as many labels as the left
     * one.
     */
    List<Double> getRightLabelValues(double min, double max) {
        List<Double> list = new ArrayList<>();
        double step = (max - min) / (numVerticalLabels - 1);
        for (int i = 0; i < numVerticalLabels; i++) {
            list.add(min + step * i);
        }
        return list;
    }

    private static List<Double> values(double first, double step, double last) {
        List<Double> list = new ArrayList<>();
        double tolerance = step * EPSILON * 1000;
        for (int i = 0; i < 1000; i++) {
            double value = first + step * i;
            if (value > last + tolerance) {
                break;
            }
            list.add(value);
        }
        return list;
    }
}
