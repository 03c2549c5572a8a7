/*
 * Holds one trophy configuration entry as a key, a value, a profile id, a date and an int target
 * id, with a getter and setter for each.
 */
package com.landato.wellnesscoach.entity;

/**
 * Data for trophy configuration
 */
public class MTTrophyConfiguration {

    private String key;
    private String value;
    private String idProfil;
    private String date;
    private int idTarget;

    /**
     * Constructor
     */
    public MTTrophyConfiguration() {
        // Every string starts empty and idTarget at 0, so the getters return null only if a setter
        // was given null.
        this.key = "";
        this.value = "";
        this.idProfil = "";
        this.date = "";
        this.idTarget = 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIdProfil() {
        return idProfil;
    }

    public void setIdProfil(String idProfil) {
        this.idProfil = idProfil;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIdTarget() {
        return idTarget;
    }

    public void setIdTarget(int idTarget) {
        this.idTarget = idTarget;
    }
}
