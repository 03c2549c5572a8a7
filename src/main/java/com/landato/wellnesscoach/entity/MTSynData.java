/*
 * Groups one sync entry: one record each of tension, pedometer, sleep and weight, plus display
 * strings for their counts and a selection flag. It has no logic; it only carries values set by
 * its callers.
 */
package com.landato.wellnesscoach.entity;

public class MTSynData {

    /**
     * The count fields are Strings, so callers pass them in already formatted; there is no numeric
     * check here.
     */
    private String weightNumber;
    private String pedometerNumber;
    private String tensionNumber;
    private String sleepTime;
    /**
     * False by default; it changes only through setSelected.
     */
    private boolean selected;

    /**
     * All four records are null until their setters are called, so readers must handle a missing
     * record.
     */
    private MTTension tension;
    private MTPedometer pedometer;
    private MTSleep sleep;
    private MTWeight weight;

    public MTWeight getWeight() {
        return weight;
    }

    public void setWeight(MTWeight weight) {
        this.weight = weight;
    }

    public MTSleep getSleep() {
        return sleep;
    }

    public void setSleep(MTSleep sleep) {
        this.sleep = sleep;
    }

    public MTPedometer getPedometer() {
        return pedometer;
    }

    public void setPedometer(MTPedometer pedometer) {
        this.pedometer = pedometer;
    }

    public MTTension getTension() {
        return tension;
    }

    public void setTension(MTTension tension) {
        this.tension = tension;
    }

    public String getWeightNumber() {
        return weightNumber;
    }

    public void setWeightNumber(String weightNumber) {
        this.weightNumber = weightNumber;
    }

    public String getPedometerNumber() {
        return pedometerNumber;
    }

    public void setPedometerNumber(String pedometerNumber) {
        this.pedometerNumber = pedometerNumber;
    }

    public String getTensionNumber() {
        return tensionNumber;
    }

    public void setTensionNumber(String tensionNumber) {
        this.tensionNumber = tensionNumber;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
