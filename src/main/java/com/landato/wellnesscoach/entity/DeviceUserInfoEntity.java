package com.landato.wellnesscoach.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user slot of a scale as the pairing screens list it: its number, the name in it, the scale
 * it belongs to and whether it is the one picked. Parcelable, so the list goes from screen to screen in a Bundle.
 */
public class DeviceUserInfoEntity implements Parcelable {

    private String userName;
    private int userNumber;
    private boolean selected;
    private String deviceId;

    public DeviceUserInfoEntity() {
    }

    private DeviceUserInfoEntity(Parcel in) {
        userName = in.readString();
        userNumber = in.readInt();
        selected = in.readInt() == 1;
        deviceId = in.readString();
    }

    public static final Creator<DeviceUserInfoEntity> CREATOR = new Creator<DeviceUserInfoEntity>() {
        @Override
        public DeviceUserInfoEntity createFromParcel(Parcel in) {
            return new DeviceUserInfoEntity(in);
        }

        @Override
        public DeviceUserInfoEntity[] newArray(int size) {
            return new DeviceUserInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeInt(userNumber);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(deviceId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
