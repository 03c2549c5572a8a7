/*
 * Bundles an android Point with the MTDataForGraph entry it belongs to, plus an optional
 * String-keyed map of further Points and a distance value, all read and replaced through getters
 * and setters.
 */
package com.landato.wellnesscoach.entity;

import android.graphics.Point;

import java.util.HashMap;

public class MTCustomPoint {
    Point point;
    MTDataForGraph data;
    /**
     * No constructor sets distance, so it is 0.0 until setDistance; the two-argument constructor
     * also leaves barValues null.
     */
    double distance;
    HashMap<String, Point> barValues;


    public MTCustomPoint(Point point, MTDataForGraph data) {
        this.point = point;
        this.data = data;
    }

    public MTCustomPoint(Point point, MTDataForGraph data, HashMap<String, Point> barValues) {
        this.point = point;
        this.data = data;
        this.barValues = barValues;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public MTDataForGraph getData() {
        return data;
    }

    public void setData(MTDataForGraph data) {
        this.data = data;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public HashMap<String, Point> getBarValues() {
        return barValues;
    }

    public void setBarValues(HashMap<String, Point> barValues) {
        this.barValues = barValues;
    }
}
