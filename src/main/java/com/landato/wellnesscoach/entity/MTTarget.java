package com.landato.wellnesscoach.entity;

/**
 * A goal of a user (profilTarget table): the target kind it belongs to (target table), the goal
 * value and the reference value it was set from.
 */
public class MTTarget {

    private int id;
    private double value;
    private double reference;
    private String userId;
    private int targetId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getReference() {
        return reference;
    }

    public void setReference(double reference) {
        this.reference = reference;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
