package com.landato.wellnesscoach.entity;

import java.util.ArrayList;

/**
 * The points of a chart for a period, the period's first and last day as the chart shows them
 * (dd/MM/yyyy) and the user's goal for the value.
 */
public class MTDatasForGraphResult {

    private ArrayList<MTDataForGraph> datas;
    private String startDateString;
    private String endDateString;
    private double target;

    public ArrayList<MTDataForGraph> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<MTDataForGraph> datas) {
        this.datas = datas;
    }

    public String getStartDateString() {
        return startDateString;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    public String getEndDateString() {
        return endDateString;
    }

    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }
}
