package com.landato.wellnesscoach.graph;

/**
 * Turns an axis value of a {@link GraphView} into the text of its label.
 */
public interface LabelFormatter {

    /**
     * @param value    the value at the label
     * @param isValueX true for a label of the horizontal axis, false for the vertical one
     */
    String formatLabel(double value, boolean isValueX);
}
