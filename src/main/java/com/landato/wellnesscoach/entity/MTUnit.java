package com.landato.wellnesscoach.entity;

/**
 * The unit chosen for one quantity (unities table): name is the quantity (Weight, Size,
 * Temperature, Pressure), indicative the unit (kg, cm, celsius, mmhg...).
 */
public class MTUnit {

    private String name;
    private String indicative;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndicative() {
        return indicative;
    }

    public void setIndicative(String indicative) {
        this.indicative = indicative;
    }
}
