package com.landato.wellnesscoach.a6bluetooth;

/**
 * The user profile sent to an A6 scale (BluetoothProtocol.setUserInfo): height in metres, weight in kg,
 * gender 0 for a man and 1 for a woman, and the athlete level (0 when not an athlete).
 */
public class BlcUserInfo {
    public byte userNumber;
    public byte gender;
    public byte age;
    public float height;
    public boolean isAthlete;
    public byte sportLevel;
    public float weight;

    public BlcUserInfo(byte userNumber, byte gender, byte age, float height, boolean isAthlete, byte sportLevel,
            float weight) {
        this.userNumber = userNumber;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.isAthlete = isAthlete;
        this.sportLevel = sportLevel;
        this.weight = weight;
    }
}
