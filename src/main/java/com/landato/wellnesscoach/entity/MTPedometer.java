/*
 * Holds one step-count record and totals lists of them for display. A record is built either empty
 * through init or from a server JSON object, and any key missing from the JSON falls back to the
 * init default. The static getAll methods fold a list into one total. getAllUptime also turns the
 * summed uptime, counted in seconds, into a localized hours-and-minutes label. Date formatting is
 * passed to MTUtils on the raw date string.
 */
package com.landato.wellnesscoach.entity;

import android.content.Context;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.adapter.MultiItemEntity;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MTPedometer extends MultiItemEntity {

    private String idPedometer;
    private String date;
    private int step;
    private double calories;
    private double distance;
    private double uptime;
    private String idUser;
    /**
     * Never null after either constructor, because init always creates one; only setDevice can
     * replace it.
     */
    private LsDeviceInfo device;
    /**
     * Not read from JSON, so every new record starts unsent.
     */
    private boolean sended = false;
    private long timestamp;
    /**
     * init does not set this, so it is null after the no-arg constructor. The JSON constructor
     * sets it to "" when the key is missing.
     */
    private String source;

    /**
     * Never initialized here; it stays null until setSports is called.
     */
    private List<MTSportsEntity> sports;

    /**
     * Not set by init or the JSON constructor, so it is null until setMaxdate is called.
     */
    private String maxdate;

    public MTPedometer() {
        init();
    }

    /**
     * init runs first so every field has a default. If a getter throws, for example because "step"
     * holds text that is not a number, the remaining keys are skipped. The partly filled object is
     * kept, and the error is only logged.
     */
    public MTPedometer(JSONObject json) {
        init();

        try {
            idPedometer = json.has("id") ? json.getString("id") : "";
            date = json.has("date") ? json.getString("date") : "";
            step = json.has("step") ? json.getInt("step") : 0;
            calories = json.has("calories") ? json.getDouble("calories") : 0;
            distance = json.has("distance") ? json.getDouble("distance") : 0;
            uptime = json.has("uptime") ? json.getDouble("uptime") : 0;
            idUser = json.has("memberId") ? json.getString("memberId") : "";
            source = json.has("source") ? json.getString("source") : "";

        } catch (Exception e) {
            Log.v("MTPedometer", "Error when parsing pedometer " + e.getMessage());
        }
    }

    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(date);
    }

    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    /**
     * Integer sum of step counts; an empty list gives 0.
     */
    public static int getAllSteps(ArrayList<MTPedometer> values) {
        int steps = 0;

        for (MTPedometer pedometer : values) {
            steps += pedometer.getStep();
        }

        return steps;
    }

    /**
     * Returns "-" when the summed uptime is zero or under one minute. Otherwise it returns an
     * hours part, only when there are hours, followed by a space and a zero-padded minutes part.
     * Each number is followed by its lower-cased resource label.
     */
    public static String getAllUptime(Context context, ArrayList<MTPedometer> values) {
        int uptime = 0;
        String result = "-";

        for (MTPedometer pedometer : values) {
            // The compound assignment narrows to int after each addition, so fractions are dropped
            // per record: adding 3700.9 and then 100 gives 3700 and then 3800.
            uptime += pedometer.getUptime();
        }

        if (uptime > 0) {
            // For 3800 seconds, hours is 1 and minutes is (3800 % 3600) / 60 = 200 / 60 = 3.
            int hours = (uptime/ 3600);
            int minutes = (uptime % 3600) / 60;
            int seconds = uptime % 60;

            result = "";
            if (hours > 0) {
                result += "" + hours;
                if (hours > 1)
                    result += context.getResources().getString(R.string.heures).toLowerCase();
                else
                    result += context.getResources().getString(R.string.heures).toLowerCase().replace("s", "");
            }
            if (minutes > 0) {
                // The minutes part always starts with a space, even when no hours part comes
                // before it, and twoDigitString pads it, so 3 becomes "03".
                result += " " + twoDigitString(minutes);
                if (minutes > 1)
                    result += context.getResources().getString(R.string.minutes).toLowerCase();
                else
                    result += context.getResources().getString(R.string.minutes).toLowerCase().replace("s", "");
            }

            // A total under one minute, such as 45 seconds, produces no text above, so the
            // placeholder is restored.
            if (hours == 0 && minutes == 0) {
                result = "-";
            }

        }

        return result;
    }

    /**
     * Sum of the per-record calories; an empty list gives 0.0.
     */
    public static double getAllCalories(ArrayList<MTPedometer> values) {
        double calories = 0;

        for (MTPedometer pedometer : values) {
            calories += pedometer.getCalories();
        }

        return calories;
    }

    /**
     * Sum of the per-record distances; an empty list gives 0.0.
     */
    public static double getAllDistance(ArrayList<MTPedometer> values) {
        double distance = 0;

        for (MTPedometer pedometer : values) {
            distance += pedometer.getDistance();
        }

        return distance;
    }

    /**
     * Left-pads single digits: 0 gives "00", 7 gives "07", and 42 gives "42".
     */
    private static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Shared by both constructors. It leaves source, sports and maxdate null and sended false.
     */
    private void init() {

        idPedometer = "";
        date = "";
        step = 0;
        calories = 0;
        distance = 0;
        uptime = 0;
        idUser = "";
        device = new LsDeviceInfo();
        timestamp = 0;
    }

    public String getMaxdate() {
        return maxdate;
    }

    public void setMaxdate(String maxdate) {
        this.maxdate = maxdate;
    }

    public String getIdPedometer() {
        return idPedometer;
    }

    public void setIdPedometer(String idPedometer) {
        this.idPedometer = idPedometer;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getUptime() {
        return uptime;
    }

    public void setUptime(double uptime) {
        this.uptime = uptime;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<MTSportsEntity> getSports() {
        return sports;
    }

    public void setSports(List<MTSportsEntity> sports) {
        this.sports = sports;
    }

    /**
     * source, sports and maxdate are left out of this text.
     */
    @Override
    public String toString() {
        return "MTPedometer{" +
                "idPedometer='" + idPedometer + '\'' +
                ", date='" + date + '\'' +
                ", step=" + step +
                ", calories=" + calories +
                ", distance=" + distance +
                ", uptime=" + uptime +
                ", idUser='" + idUser + '\'' +
                ", sended=" + sended +
                ", timestamp=" + timestamp +
                ", device=" + device +
                '}';
    }
}
