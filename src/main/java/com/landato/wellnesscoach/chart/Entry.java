package com.landato.wellnesscoach.chart;

import android.graphics.drawable.Drawable;

/**
 * One value of a line chart data set: its x and y, and an optional icon drawn at the point.
 */
public class Entry {

    private final float x;
    private final float y;
    private final Drawable icon;

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Entry(" + x + ", " + y + ")";
    }
}
