package com.landato.wellnesscoach.graph;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Labels values as plain numbers: whole values without decimals and others with one, without
 * grouping, so that a year reads "2023" and a weight "72.5".
 */
public class DefaultLabelFormatter implements LabelFormatter {

    @Override
    public String formatLabel(double value, boolean isValueX) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(1);
        String text = format.format(value);
        // A value just below zero rounds to "-0".
        return text.matches("-0([.,]0*)?") ? "0" : text;
    }
}
