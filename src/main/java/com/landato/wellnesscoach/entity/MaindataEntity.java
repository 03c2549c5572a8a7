package com.landato.wellnesscoach.entity;

/**
 * A failed reply of the server, read with Gson for its message.
 */
public class MaindataEntity {

    private String message;

    public String getMessage() {
        return message;
    }
}
