/*
 * Mutable holder for one weight reading, with its unit, scale mode and stability flag, plus
 * optional body-composition, baby and kitchen values and timing fields. Every field is private and
 * reached through a plain getter and setter with no validation, so callers must keep values
 * consistent themselves; for example, nothing links unit to weight or kitchenUnit to
 * kitchenWeight. toString lists every field for logging.
 */
package com.landato.wellnesscoach.a6bluetooth;

public class WeightData {
    /**
     * Stored as a double, but the four-argument constructor takes a float, so 65.3f is widened and
     * reads back as 65.30000305175781.
     */
    private double weight;
    private String unit;
    /**
     * Null until it is set through the constructor or setType; ProtocolHandler.updateWeightDisplay
     * switches on getType(), and switching on a null enum throws NullPointerException.
     */
    private WeightType type;
    private boolean isStable;
    private int userNumber;
    private long utc;
    private int timeZone;
    private String measureTime;
    private double bmi;
    private double fat;
    private int basalMetabolism;
    private double muscle;
    private double muscleMass;
    private double fatFreeMass;
    private double softLeanMass;
    private double boneMass;
    private double bodyWater;
    private int impedance;
    private int heartRate;
    private double babyWeight;
    private int multiUser;
    private double kitchenWeight;
    private String kitchenUnit;

    /**
     * Leaves every field at its default of 0, false or null, so getType() returns null until
     * setType is called.
     */
    public WeightData(){
    }
    /**
     * Sets only these four fields; all the body-composition, baby, kitchen and time fields stay at
     * their defaults.
     */
    public WeightData(float weight, String unit, WeightType type, boolean isStable) {
        this.weight = weight;
        this.unit = unit;
        this.type = type;
        this.isStable = isStable;
    }

    public boolean isStable() { return isStable; }
    public WeightType getType() { return type; }
    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    public void setType(WeightType type) {
        this.type = type;
    }

    /**
     * The field is named isStable, so the getter is isStable() and the setter drops the prefix.
     */
    public void setStable(boolean stable) {
        isStable = stable;
    }
    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public int getBasalMetabolism() {
        return basalMetabolism;
    }

    public void setBasalMetabolism(int basalMetabolism) {
        this.basalMetabolism = basalMetabolism;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public double getFatFreeMass() {
        return fatFreeMass;
    }

    public void setFatFreeMass(double fatFreeMass) {
        this.fatFreeMass = fatFreeMass;
    }

    public double getSoftLeanMass() {
        return softLeanMass;
    }

    public void setSoftLeanMass(double softLeanMass) {
        this.softLeanMass = softLeanMass;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBabyWeight() {
        return babyWeight;
    }

    public void setBabyWeight(double babyWeight) {
        this.babyWeight = babyWeight;
    }

    public int getMultiUser() {
        return multiUser;
    }

    public void setMultiUser(int multiUser) {
        this.multiUser = multiUser;
    }

    public double getKitchenWeight() {
        return kitchenWeight;
    }

    public void setKitchenWeight(double kitchenWeight) {
        this.kitchenWeight = kitchenWeight;
    }

    public String getKitchenUnit() {
        return kitchenUnit;
    }

    public void setKitchenUnit(String kitchenUnit) {
        this.kitchenUnit = kitchenUnit;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(double boneMass) {
        this.boneMass = boneMass;
    }

    @Override
    public String toString() {
        // Quotes the string fields, so a null unit shows as unit='null', and prints doubles
        // without rounding.
        return "WeightData{" +
                "weight=" + weight +
                ", unit='" + unit + '\'' +
                ", type=" + type +
                ", isStable=" + isStable +
                ", userNumber=" + userNumber +
                ", utc=" + utc +
                ", timeZone=" + timeZone +
                ", measureTime='" + measureTime + '\'' +
                ", bmi=" + bmi +
                ", fat=" + fat +
                ", basalMetabolism=" + basalMetabolism +
                ", muscle=" + muscle +
                ", muscleMass=" + muscleMass +
                ", fatFreeMass=" + fatFreeMass +
                ", softLeanMass=" + softLeanMass +
                ", bodyWater=" + bodyWater +
                ", impedance=" + impedance +
                ", heartRate=" + heartRate +
                ", babyWeight=" + babyWeight +
                ", multiUser=" + multiUser +
                ", kitchenWeight=" + kitchenWeight +
                ", kitchenUnit='" + kitchenUnit + '\'' +
                ", boneMass=" + boneMass +
                '}';
    }

    /**
     * updateWeightDisplay has cases for the first three constants only, so INVALID passes through
     * its switch without action.
     */
    public enum WeightType {
        NORMAL, KITCHEN_SCALE, BABY_WEIGHT, INVALID
    }
}
