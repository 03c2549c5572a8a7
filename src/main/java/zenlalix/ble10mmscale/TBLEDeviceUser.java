package zenlalix.ble10mmscale;

/**
 * 
 * @Description: A user of a BLE scale: the profile the scale measures with and the slot
 *               (user number, 1 to the device's maximum) it is kept in.
 * 
 */
public class TBLEDeviceUser {

    private String userName;
    private int age;
    /*** Height in metres ***/
    private float height;
    /*** true for a female user ***/
    private boolean gender;
    private boolean athlete;
    /*** Device ID (address) of the scale the user is kept on ***/
    private String deviceID;
    /*** Slot on the scale, 0 when none ***/
    private int userNumber;
    /*** Member ID the scale keeps for the user ***/
    private byte[] userID;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean getGender() {
        return gender;
    }

    /**
     * @param gender true for a female user, false for a male one
     */
    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public boolean isAthlete() {
        return athlete;
    }

    /** The scale measures the user with its athlete body model. */
    public void setAthlete() {
        athlete = true;
    }

    /** The scale measures the user with its normal body model. */
    public void setNormal() {
        athlete = false;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public byte[] getUserID() {
        return userID;
    }

    public void setUserID(byte[] userID) {
        this.userID = userID;
    }
}
