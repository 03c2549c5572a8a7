package com.landato.wellnesscoach.a6bluetooth;

/**
 * The user profile sent to the A6 scale with the set-user-info command: user slot, gender (0 male,
 * 1 female), age, height in metres, athlete mode with its level, and weight in kg.
 * buildSetUserInfoCommand reads the fields directly.
 */
public class BlcUserInfo {
    public final byte userNumber;
    public final byte gender;
    public final byte age;
    /**
     * In metres: 1.75f for 175 cm.
     */
    public final float height;
    public final boolean isAthlete;
    public final byte sportLevel;
    public final float weight;

    public BlcUserInfo(byte userNumber, byte gender, byte age, float height, boolean isAthlete,
                       byte sportLevel, float weight) {
        this.userNumber = userNumber;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.isAthlete = isAthlete;
        this.sportLevel = sportLevel;
        this.weight = weight;
    }
}
