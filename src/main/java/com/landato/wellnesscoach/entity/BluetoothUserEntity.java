package com.landato.wellnesscoach.entity;

import java.util.List;

/**
 * Reply of the scale users service, read with Gson: a code and the users stored on the scale.
 */
public class BluetoothUserEntity {

    private String code;
    private List<DataDTO> data;

    public String getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * A user slot of the scale: its number (1 to 8) and the name of the person in it.
     */
    public static class DataDTO {

        private String username;
        private int number;

        public String getUsername() {
            return username;
        }

        public int getNumber() {
            return number;
        }
    }
}
