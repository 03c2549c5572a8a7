/*
 * Holds one sleep record, built empty through init or from a server JSON object, and formats its
 * date string for display. Missing JSON keys keep the init defaults. The two formatting methods
 * look at the first dash-separated part of the date. Depending on it, they either pass the string
 * to MTUtils or parse it themselves with a fixed pattern, then reformat it in the locale returned
 * by MTUtils.getCurrentLocale. When their own parse fails, they return null.
 */
package com.landato.wellnesscoach.entity;

import android.content.Context;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MTSleep {

    private String idSleep;
    private double sleeptime;
    /**
     * Read from the JSON key "bedtimeInt".
     */
    private int bedtime;
    /**
     * Read from the JSON key "sunriseInt".
     */
    private int sunrise;
    private double awakening;
    private double lightSleep;
    private double deepSleep;
    private String date;
    /**
     * Not read from JSON; it stays "" until setDateForSave is called.
     */
    private String dateForSave;
    private String idUser;
    private LsDeviceInfo device;
    private boolean sended = false;
    private double timestamp;
    /**
     * init does not set this, so it is null after the no-arg constructor and "" from JSON when the
     * key is missing.
     */
    private String source;

    private String maxdate;

    public MTSleep() {
        init();
    }

    /**
     * Same pattern as the other records: defaults first, then key by key. A getter that throws
     * stops the parse, leaves the remaining fields at their defaults, and only logs the error.
     */
    public MTSleep(JSONObject json) {
        init();

        try {
            idSleep = json.has("id") ? json.getString("id") : "";
            date = json.has("date") ? json.getString("date") : "";
            sleeptime = json.has("sleepTime") ? json.getDouble("sleepTime") : 0;
            bedtime = json.has("bedtimeInt") ? json.getInt("bedtimeInt") : 0;
            sunrise = json.has("sunriseInt") ? json.getInt("sunriseInt") : 0;
            awakening = json.has("awakening") ? json.getDouble("awakening") : 0;
            lightSleep = json.has("lightSleep") ? json.getDouble("lightSleep") : 0;
            deepSleep = json.has("deepSleep") ? json.getDouble("deepSleep") : 0;
            idUser = json.has("memberId") ? json.getString("memberId") : "";
            source = json.has("source") ? json.getString("source") : "";

        } catch (Exception e) {
            Log.v("MTSleep", "Error when parsing sleep " + e.getMessage());
        }
    }

    private void init() {
        idSleep = "";
        sleeptime = 0;
        bedtime = 0;
        sunrise = 0;
        awakening = 0;
        lightSleep = 0;
        deepSleep = 0;
        date = "";
        dateForSave = "";
        idUser = "";
        timestamp = 0;
        device = new LsDeviceInfo();
    }

    /**
     * A first part shorter than four characters, including the "" left by init, goes to MTUtils. A
     * four-character year-first string is parsed here as "yyyy-MM-dd HH:mm:ss" and rendered as
     * "dd/MM/yyyy".
     */
    public String getFormatDate(Context context) {
        Date inputDate = null;

        if (date != null && date.split("-")[0].length() < 4)
            return MTUtils.getFormatDate(date);

        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            inputDate = inFormat.parse(date);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        if (inputDate != null) {
            return dateFormat.format(inputDate);
        }

        return null;
    }

    /**
     * Uses the opposite test: a first part longer than two characters goes to MTUtils. A
     * two-character day-first string is parsed as "dd-MMM-yyyy HH:mm:ss" and rendered as
     * "dd/MM/yyyy - HH:mm". An empty date fails to parse and gives null.
     */
    public String getFormatDateHour(Context context) {
        Date inputDate = null;

        if (date != null && date.split("-")[0].length() > 2)
            return MTUtils.getFormatDateHour(date);

        try {
            // Locale.ENGLISH makes the month abbreviation parse the same way whatever the device
            // language.
            SimpleDateFormat inFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            inputDate = inFormat.parse(date);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        // Output follows the app's current locale, while input parsing is fixed to English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", MTUtils.getCurrentLocale(context));
        if (inputDate != null) {
            return dateFormat.format(inputDate);
        }

        return null;
    }

    public String getIdSleep() {
        return idSleep;
    }

    public void setIdSleep(String idSleep) {
        this.idSleep = idSleep;
    }

    public double getSleeptime() {
        return sleeptime;
    }

    public void setSleeptime(double sleeptime) {
        this.sleeptime = sleeptime;
    }

    public int getBedtime() {
        return bedtime;
    }

    public void setBedtime(int bedtime) {
        this.bedtime = bedtime;
    }

    public int getSunrise() {
        return sunrise;
    }

    public void setSunrise(int sunrise) {
        this.sunrise = sunrise;
    }

    public double getAwakening() {
        return awakening;
    }

    public void setAwakening(double awakening) {
        this.awakening = awakening;
    }

    public double getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(double lightSleep) {
        this.lightSleep = lightSleep;
    }

    public double getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(double deepSleep) {
        this.deepSleep = deepSleep;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateForSave() {
        return dateForSave;
    }

    public void setDateForSave(String dateForSave) {
        this.dateForSave = dateForSave;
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

    public String getMaxdate() {
        return maxdate;
    }

    public void setMaxdate(String maxdate) {
        this.maxdate = maxdate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * source and maxdate are left out of this text.
     */
    @Override
    public String toString() {
        return "MTSleep{" +
                "idSleep='" + idSleep + '\'' +
                ", sleeptime=" + sleeptime +
                ", bedtime=" + bedtime +
                ", sunrise=" + sunrise +
                ", awakening=" + awakening +
                ", lightSleep=" + lightSleep +
                ", deepSleep=" + deepSleep +
                ", date='" + date + '\'' +
                ", dateForSave='" + dateForSave + '\'' +
                ", idUser='" + idUser + '\'' +
                ", timestamp=" + timestamp +
                ", sended=" + sended +
                ", device=" + device +
                '}';
    }
}
