/*
 * Holds one record as plain fields with a getter and setter each, and gives its date in two
 * display forms, both worked out from the stored date string on every call rather than stored, so
 * a later setDate changes them as well.
 */
package com.landato.wellnesscoach.entity;

import com.landato.wellnesscoach.utils.MTUtils;

/**
 * A temperature or medicine record of the user or of a family member, stored in the thermometer
 * table and read with Gson from the thermometer services. The field names are the JSON keys;
 * familyId is "0" or empty for the user's own records.
 */
public class TemperatureEntity {

    private int thermometerId;
    private String userId;
    /**
     * Kept as a string, so code that picks out the user's own records has to treat "0", the empty
     * string and null (a reply that leaves the key out) alike.
     */
    private String familyId;
    private int memberId;
    private String date;
    private String measureType;
    /**
     * Stays 0 when a reply carries no temperature.
     */
    private double temperature;
    private String note;
    private String medicineName;
    private String createTime;

    public int getThermometerId() {
        return thermometerId;
    }

    public void setThermometerId(int thermometerId) {
        this.thermometerId = thermometerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Nothing is cached here; each call formats the current date again.
     */
    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(date);
    }

    public String getMeasureType() {
        return measureType;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
