/*
 * Holds one blood-pressure record: heartbeat, systolic and diastolic values, built empty through
 * init or from a server JSON object. getAvg turns a list of records into integer averages keyed by
 * field name. Date formatting is passed to MTUtils on the raw date string.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MTTension {

    private String idTension;
    private String date;
    /**
     * Read from the JSON key "hearthbeat", spelled the same way as the field.
     */
    private int hearthbeat;
    private double systolic;
    private double diastolic;
    private String idUser;
    private LsDeviceInfo device;
    private boolean sended = false;
    /**
     * init does not set this, so it is null after the no-arg constructor and "" from JSON when the
     * key is missing.
     */
    private String source;

    public MTTension() {
        init();
    }

    /**
     * Defaults come first, then the keys one by one. A getter that throws stops the parse, keeps
     * the earlier values and leaves the rest at their defaults, and the error is only logged.
     */
    public MTTension(JSONObject json) {
        init();

        try {
            idTension = json.has("id") ? json.getString("id") : "";
            date = json.has("date") ? json.getString("date") : "";
            hearthbeat = json.has("hearthbeat") ? json.getInt("hearthbeat") : 0;
            systolic = json.has("systolic") ? json.getDouble("systolic") : 0;
            diastolic = json.has("diastolic") ? json.getDouble("diastolic") : 0;
            idUser = json.has("memberId") ? json.getString("memberId") : "";
            source = json.has("source") ? json.getString("source") : "";

        } catch (Exception e) {
            Log.v("MTTension", "Error when parsing tension " + e.getMessage());
        }
    }

    public String getFormatDate() {
        return MTUtils.getFormatDate(date);
    }

    public String getFormatDateHour() {
        return MTUtils.getFormatDateHour(date);
    }

    /**
     * The list must not be empty: the integer sums are divided by values.size(), and dividing an
     * int by zero throws ArithmeticException.
     */
    public static HashMap<String, Integer> getAvg(ArrayList<MTTension> values) {
        HashMap<String, Integer> tension = new HashMap<>();
        int hearthbeat = 0;
        int systolic = 0;
        int diastolic = 0;

        for (MTTension obj : values) {
            hearthbeat += obj.getHearthbeat();
            // Compound assignment narrows to int after each addition: adding 120.6 and then 118.4
            // gives 120 and then 238.
            systolic += obj.getSystolic();
            diastolic += obj.getDiastolic();
        }

        // Integer division truncates: heartbeats of 70 and 75 give 145 / 2 = 72, and the systolic
        // total of 238 gives 119.
        hearthbeat = hearthbeat / values.size();
        systolic = systolic / values.size();
        diastolic = diastolic / values.size();

        // The map keys use the same names as the JSON fields.
        tension.put("hearthbeat", hearthbeat);
        tension.put("systolic", systolic);
        tension.put("diastolic", diastolic);

        return tension;
    }

    /**
     * source and sended are not touched here.
     */
    private void init() {
        this.idTension = "";
        this.date = "";
        this.hearthbeat = 0;
        this.systolic = 0;
        this.diastolic = 0;
        this.idUser = "";
        device = new LsDeviceInfo();
    }

    public String getIdTension() {
        return idTension;
    }

    public void setIdTension(String idTension) {
        this.idTension = idTension;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHearthbeat() {
        return hearthbeat;
    }

    public void setHearthbeat(int hearthbeat) {
        this.hearthbeat = hearthbeat;
    }

    public double getSystolic() {
        return systolic;
    }

    public void setSystolic(double systolic) {
        this.systolic = systolic;
    }

    public double getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(double diastolic) {
        this.diastolic = diastolic;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * source is left out of this text.
     */
    @Override
    public String toString() {
        return "MTTension{" +
                "idTension='" + idTension + '\'' +
                ", date='" + date + '\'' +
                ", hearthbeat=" + hearthbeat +
                ", systolic=" + systolic +
                ", diastolic=" + diastolic +
                ", idUser='" + idUser + '\'' +
                ", sended=" + sended +
                ", device=" + device +
                '}';
    }
}
