/*
 * Holds one exercise session reported by a device: its duration, step and calorie totals,
 * heart-rate, speed and pitch figures, start and end times, lap count and mode. The series-like
 * values (heart rates, calories, paces) are kept as raw strings, and the class does not parse
 * them. It is a plain bean with getters and setters; no constructor sets defaults, so numbers
 * start at zero and strings start null.
 */
package com.landato.wellnesscoach.entity;

import java.io.Serializable;

/**
 * Serializable lets instances pass through Java serialization; every field is a primitive or a
 * String.
 */
public class MTSportsEntity implements Serializable {

    private int Id;
    private int Time;
    private int TotalSteps;
    /**
     * A numeric total, kept apart from the String field Calories below.
     */
    private float TotalCalories;
    private int MaxHeartRate;
    private int AvgHeartRate;
    private float MaxSpeed;
    private float AvgSpeed;
    private float Distance;
    private int MaxPitch;
    private int AvgPitch;
    /**
     * Start and end times are stored as strings exactly as set; nothing here parses or checks
     * them.
     */
    private String StartUTC;
    private String EndUTC;
    private String HeartRates;
    /**
     * String content, not a number; getTotalCalories returns the numeric total.
     */
    private String Calories;
    private String Paces;
    private int Laps;
    private String MeasureTime;
    private String SportsMode;
    private int MemberId;
    /**
     * A String identifier, separate from the int MemberId field above.
     */
    private String userId;
    private String Source;

    public int getTime() {
        return Time;
    }

    public void setTime(int time) {
        Time = time;
    }

    public int getTotalSteps() {
        return TotalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        TotalSteps = totalSteps;
    }

    public float getTotalCalories() {
        return TotalCalories;
    }

    public void setTotalCalories(float totalCalories) {
        TotalCalories = totalCalories;
    }

    public int getMaxHeartRate() {
        return MaxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        MaxHeartRate = maxHeartRate;
    }

    public int getAvgHeartRate() {
        return AvgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        AvgHeartRate = avgHeartRate;
    }

    public float getMaxSpeed() {
        return MaxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        MaxSpeed = maxSpeed;
    }

    public float getAvgSpeed() {
        return AvgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        AvgSpeed = avgSpeed;
    }

    public float getDistance() {
        return Distance;
    }

    public void setDistance(float distance) {
        Distance = distance;
    }

    public int getMaxPitch() {
        return MaxPitch;
    }

    public void setMaxPitch(int maxPitch) {
        MaxPitch = maxPitch;
    }

    public int getAvgPitch() {
        return AvgPitch;
    }

    public void setAvgPitch(int avgPitch) {
        AvgPitch = avgPitch;
    }

    public String getSportsMode() {
        return SportsMode;
    }

    public void setSportsMode(String sportsMode) {
        SportsMode = sportsMode;
    }

    public String getHeartRates() {
        return HeartRates;
    }

    public void setHeartRates(String heartRates) {
        HeartRates = heartRates;
    }

    /**
     * Returns the String field, not the float total.
     */
    public String getCalories() {
        return Calories;
    }

    public void setCalories(String calories) {
        Calories = calories;
    }

    public String getPaces() {
        return Paces;
    }

    public void setPaces(String paces) {
        Paces = paces;
    }

    public String getMeasureTime() {
        return MeasureTime;
    }

    public void setMeasureTime(String measureTime) {
        MeasureTime = measureTime;
    }

    public String getStartUTC() {
        return StartUTC;
    }

    public void setStartUTC(String startUTC) {
        StartUTC = startUTC;
    }

    public String getEndUTC() {
        return EndUTC;
    }

    public void setEndUTC(String endUTC) {
        EndUTC = endUTC;
    }

    public int getLaps() {
        return Laps;
    }

    public void setLaps(int laps) {
        Laps = laps;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    /**
     * userId and Source are left out of this text. StartUTC and EndUTC are printed without quotes,
     * unlike the other string fields.
     */
    @Override
    public String toString() {
        return "MTSportsEntity{" +
                "Id=" + Id +
                ", Time=" + Time +
                ", TotalSteps=" + TotalSteps +
                ", TotalCalories=" + TotalCalories +
                ", MaxHeartRate=" + MaxHeartRate +
                ", AvgHeartRate=" + AvgHeartRate +
                ", MaxSpeed=" + MaxSpeed +
                ", AvgSpeed=" + AvgSpeed +
                ", Distance=" + Distance +
                ", MaxPitch=" + MaxPitch +
                ", AvgPitch=" + AvgPitch +
                ", StartUTC=" + StartUTC +
                ", EndUTC=" + EndUTC +
                ", HeartRates='" + HeartRates + '\'' +
                ", Calories='" + Calories + '\'' +
                ", Paces='" + Paces + '\'' +
                ", Laps=" + Laps +
                ", MeasureTime='" + MeasureTime + '\'' +
                ", SportsMode='" + SportsMode + '\'' +
                ", MemberId=" + MemberId +
                '}';
    }
}
