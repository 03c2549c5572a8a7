package com.landato.wellnesscoach.entity;

import android.graphics.Point;

import java.util.Objects;

/**
 * One point of a chart: its date (as the per-hour, day, month or year view gives it), up to three
 * values, the product list of a food point and, once drawn, where it starts on screen. Two
 * points are equal when all of these are.
 */
public class MTDataForGraph {

    private String date;
    private double value1;
    private double value2;
    private double value3;
    private String productList;
    private Point startPoint;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getValue1() {
        return value1;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public double getValue2() {
        return value2;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public double getValue3() {
        return value3;
    }

    public void setValue3(double value3) {
        this.value3 = value3;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MTDataForGraph)) {
            return false;
        }
        MTDataForGraph other = (MTDataForGraph) o;
        return Double.compare(value1, other.value1) == 0
                && Double.compare(value2, other.value2) == 0
                && Double.compare(value3, other.value3) == 0
                && Objects.equals(date, other.date)
                && Objects.equals(productList, other.productList)
                && Objects.equals(startPoint, other.startPoint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, value1, value2, value3, productList, startPoint);
    }
}
