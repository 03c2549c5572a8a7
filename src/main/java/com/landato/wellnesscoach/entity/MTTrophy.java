/*
 * Holds one trophy record as plain strings, built either empty or from a JSON object, with a
 * getter and setter for each field. Both constructors call init first, so every field starts as an
 * empty string and stays that way unless parsing or a setter changes it. getFormatDate passes the
 * stored date text to MTUtils for display.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import org.json.JSONObject;

/**
 * Data for trophy
 */
public class MTTrophy {

    private String idTrophy;
    private String name;
    private String description;
    private String category;
    private String date;
    private String userId;
    private String trophyId;

    /**
     * Constructor
     */
    public MTTrophy() {
        init();
    }

    /**
     * Constructor from struct object
     */
    public MTTrophy(JSONObject data) {
        init();
        // Each key is read only if present, otherwise an empty string is stored. If a getString
        // call throws, the catch only logs it, so fields assigned before the failure keep their
        // values and the rest keep the empty defaults from init.
        try {
            this.idTrophy = (data.has("id") ? data.getString("id") : "");
            this.trophyId = (data.has("name") ? data.getString("name") : "");
            this.description = (data.has("description") ? data.getString("description") : "");
            this.category = (data.has("category") ? data.getString("category") : "");
            this.date = (data.has("date") ? data.getString("date") : "");
        } catch (Exception e) {
            Log.v("MTTrophy", "Error when parsing trophy " + e.getMessage());
        }
    }

    /**
     * Format date for UI
     */
    public String getFormatDate() {
        // An empty date, as left by init or a missing JSON key, is passed to MTUtils as is.
        return MTUtils.getFormatDate(this.date);
    }

    /**
     * Init value
     */
    private void init() {
        this.idTrophy = "";
        this.name = "";
        this.description = "";
        this.category = "";
        this.date = "";
        this.userId = "";
        this.trophyId = "";
    }

    public String getIdTrophy() {
        return idTrophy;
    }

    public void setIdTrophy(String idTrophy) {
        this.idTrophy = idTrophy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTrophyId() {
        return trophyId;
    }

    public void setTrophyId(String trophyId) {
        this.trophyId = trophyId;
    }
}
