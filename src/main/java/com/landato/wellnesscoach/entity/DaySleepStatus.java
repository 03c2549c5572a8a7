/*
 * Holds one day of sleep data: a date, start and end times as long values, a hex string of raw
 * data and a list of SleepStatus entries. The constructor fills only the list and the date. Until
 * their setters run, startUtc and endUtc read 0 and hexSleepData reads null.
 */
package com.landato.wellnesscoach.entity;

import java.util.Date;
import java.util.List;

public class DaySleepStatus {


    private Date dayDate;
    private long startUtc;
    private long endUtc;
    private String hexSleepData;

    public String getHexSleepData() {
        return hexSleepData;
    }

    public void setHexSleepData(String hexSleepData) {
        this.hexSleepData = hexSleepData;
    }

    public Date getDayDate() {
        return dayDate;
    }

    private List<SleepStatus> datas;


    

    public long getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public void setDayDate(Date dayDate) {
        this.dayDate = dayDate;
    }

    public List<SleepStatus> getDatas() {
        return datas;
    }

    public void setDatas(List<SleepStatus> datas) {
        this.datas = datas;
    }

    public DaySleepStatus(List<SleepStatus> datas, Date dayDate) {
        this.datas = datas;
        this.dayDate = dayDate;
    }

    /**
     * The printed form leaves out the datas list, so a logged instance shows only the date, both
     * times and the hex string.
     */
    @Override
    public String toString() {
        return "DaySleepStatus{" +
                ", dayDate=" + dayDate +
                ", startUtc=" + startUtc +
                ", endUtc=" + endUtc +
                ", hexSleepData='" + hexSleepData + '\'' +
                '}';
    }
}
