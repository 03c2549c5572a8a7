package com.landato.wellnesscoach.graph.helper;

import android.content.Context;

import com.landato.wellnesscoach.graph.DefaultLabelFormatter;

import java.util.Locale;

/**
 * Labels a vertical axis whose values are pounds: as whole pounds ("165"), or, for the stone
 * unit, as stones and remaining pounds ("11:11" for 165 lb, 14 lb to the stone). Values are
 * rounded to the nearest pound first. The horizontal axis keeps the plain number labels.
 */
public class LbAsYAxisLableFormatter extends DefaultLabelFormatter {

    private final Locale locale;
    private final boolean stone;

    /**
     * @param context the screen the graph is on; its locale writes the numbers
     * @param stone   true to label in stones:pounds, false in pounds
     */
    public LbAsYAxisLableFormatter(Context context, boolean stone) {
        this.locale = context.getResources().getConfiguration().locale;
        this.stone = stone;
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
            return super.formatLabel(value, true);
        }
        long pounds = Math.round(value);
        if (stone) {
            return String.format(locale, "%d:%d", pounds / 14, pounds % 14);
        }
        return String.format(locale, "%d", pounds);
    }
}
