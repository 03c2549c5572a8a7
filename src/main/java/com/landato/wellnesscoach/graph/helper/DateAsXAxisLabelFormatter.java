package com.landato.wellnesscoach.graph.helper;

import android.content.Context;

import com.landato.wellnesscoach.graph.DefaultLabelFormatter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Labels the horizontal axis of a graph whose x values are times in milliseconds with the given
 * date format; the vertical axis keeps the plain number labels. A line break in the pattern
 * (such as "dd \nE") gives a label of two lines.
 */
public class DateAsXAxisLabelFormatter extends DefaultLabelFormatter {

    private final DateFormat dateFormat;

    /**
     * @param context    the screen the graph is on
     * @param dateFormat the format of the horizontal labels
     */
    public DateAsXAxisLabelFormatter(Context context, DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
            return dateFormat.format(new Date((long) value));
        }
        return super.formatLabel(value, false);
    }
}
