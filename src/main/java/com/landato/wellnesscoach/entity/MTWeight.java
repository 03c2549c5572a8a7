/*
 * Holds one body-composition measurement: weight, muscle, fat, bone, water and total muscle mass,
 * plus its date, member, source and device. The JSON constructor fills the fields from a JSON
 * object and, for the WifiScale source, shifts the date by the default time zone's offset before
 * rewriting it as text. getFormatDate and getFormatDateHour hand the date string to MTUtils for
 * display. idUser and memberId mirror each other through setMemberId and getMemberId.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Data for weight
 */
public class MTWeight {
    private String idWeight;
    private double weight;
    private double muscle;
    private double fatMass;
    private double boneMass;
    private double bodyWater;
    private String date;
    private String idUser;
    private String memberId;
    private double timestamp;
    private boolean sended = false;
    /**
     * source is not set by init, so the no-argument constructor leaves it null, while the JSON
     * constructor stores an empty string when the key is missing.
     */
    private String source;

    /**
     * init gives each instance a fresh LsDeviceInfo, so getDevice is non-null unless setDevice is
     * passed null.
     */
    private LsDeviceInfo device;
    /**
     * These boxed ids stay null after the no-argument constructor; familyaccountId is set only
     * through its setter.
     */
    private Integer familyaccountId;
    private Integer familyId;
    private double TotalMuscleMass;

    /**
     * Constructor
     */
    public MTWeight() {
        init();
    }

    /**
     * Constructor from struct object
     */
    public MTWeight(JSONObject data) {
        init();
        // Missing keys give an empty string or 0. getString, getDouble and getInt throw on values
        // they cannot convert; the catch only logs, so fields after the failing one, including
        // familyId, keep their init values, and familyId stays null.
        try {
            this.idWeight = (data.has("id") ? data.getString("id") : "");
            this.date = (data.has("date") ? data.getString("date") : "");
            this.weight = (data.has("weight") ? data.getDouble("weight") : 0);
            this.muscle = (data.has("muscle") ? data.getDouble("muscle") : 0);
            this.fatMass = (data.has("fatMass") ? data.getDouble("fatMass") : 0);
            this.boneMass = (data.has("boneMass") ? data.getDouble("boneMass") : 0);
            this.bodyWater = (data.has("bodyWater") ? data.getDouble("bodyWater") : 0);
            // idUser and memberId are both read from the same "memberId" key.
            this.idUser = (data.has("memberId") ? data.getString("memberId") : "");
            this.memberId = (data.has("memberId") ? data.getString("memberId") : "");
            this.source = (data.has("source") ? data.getString("source") : "");
            // optDouble returns the fallback 0 for a value that is not a number instead of
            // throwing, so a bad totalMuscleMass does not stop the remaining fields.
            this.TotalMuscleMass = (data.has("totalMuscleMass") ? data.optDouble("totalMuscleMass",0) : 0);

            //Adjust date for wifi scale
            if ("WifiScale".equals(this.source)) {
                if (this.date != null && !"".equals(this.date)) {
                    // The shift adds the default zone's full offset for that instant: the raw
                    // offset plus DST savings in daylight time, otherwise the raw offset alone.
                    // For a zone with a raw offset of +1 h and 1 h of DST savings, a summer
                    // reading moves 2 h later and a winter one 1 h later.
                    long time = (long) MTUtils.getTimestamp(this.date);
                    int diff = 0;
                    Date curDate = new Date(time);
                    if (TimeZone.getDefault().inDaylightTime(curDate)) {
                        time += TimeZone.getDefault().getRawOffset();
                        diff = TimeZone.getDefault().getDSTSavings();
                    } else {
                        diff = TimeZone.getDefault().getRawOffset();
                    }
                    Date rightDate = new Date(time + diff);
                    // The result is stored as text in the dd-MMM-yyyy HH:mm:ss pattern with
                    // English month names, so getDate returns the adjusted value.
                    this.date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(rightDate);
                }
            }
            // A missing familyId gives 0 here, unlike the null left by the no-argument
            // constructor.
            this.familyId = (data.has("familyId") ? data.getInt("familyId") : 0);

        } catch (Exception e) {
            Log.v("MTWeight", "Error when parsing weight " + e.getMessage());
        }
    }

    /**
     * Init value
     */
    private void init() {
        this.idWeight = "";
        this.date = "";
        this.idUser = "";
        this.memberId = "";
        this.weight = 0;
        this.muscle = 0;
        this.fatMass = 0;
        this.boneMass = 0;
        this.bodyWater = 0;
        this.TotalMuscleMass = 0;
        this.timestamp = 0;
        this.device = new LsDeviceInfo();
    }

    /**
     * Format date for UI
     */
    public String getFormatDate() {
        return MTUtils.getFormatDate(this.date);
    }

    /**
     * Format date for UI
     */
    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(this.date);
    }


    public String getIdWeight() {
        return idWeight;
    }

    public void setIdWeight(String idWeight) {
        this.idWeight = idWeight;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getFatMass() {
        return fatMass;
    }

    public void setFatMass(double fatMass) {
        this.fatMass = fatMass;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(double boneMass) {
        this.boneMass = boneMass;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public LsDeviceInfo getDevice() {
        return device;
    }

    public void setDevice(LsDeviceInfo device) {
        this.device = device;
    }

    public boolean isSended() {
        return sended;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public String getMemberId() {
        // memberId is overwritten with idUser on every call, so the returned value always follows
        // idUser, including after setIdUser.
        memberId = idUser;
        return memberId;
    }

    public void setMemberId(String memberId) {
        // Setting both fields keeps idUser and memberId equal.
        this.idUser = memberId;
        this.memberId = memberId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getFamilyaccountId() {
        return familyaccountId;
    }

    public void setFamilyaccountId(Integer familyaccountId) {
        this.familyaccountId = familyaccountId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public double getTotalMuscleMass() {
        return TotalMuscleMass;
    }

    public void setTotalMuscleMass(double TotalMuscleMass) {
        this.TotalMuscleMass = TotalMuscleMass;
    }

    @Override
    public String toString() {
        // familyId and familyaccountId are not included in this text.
        return "MTWeight{" +
                "idWeight='" + idWeight + '\'' +
                ", weight=" + weight +
                ", muscle=" + muscle +
                ", fatMass=" + fatMass +
                ", boneMass=" + boneMass +
                ", bodyWater=" + bodyWater +
                ", date='" + date + '\'' +
                ", idUser='" + idUser + '\'' +
                ", timestamp=" + timestamp +
                ", sended=" + sended +
                ", source='" + source + '\'' +
                ", device=" + device +
                ", memberId='" + memberId + '\'' +
                ", TotalMuscleMass='" + TotalMuscleMass + '\'' +
                '}';
    }
}
