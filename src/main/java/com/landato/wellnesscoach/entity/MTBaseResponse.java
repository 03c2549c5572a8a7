package com.landato.wellnesscoach.entity;

/**
 * The common reply of the server, read with Gson: a code ("SUCCESS" or "FAIL"), a message and
 * data of any shape.
 */
public class MTBaseResponse {

    private String code;
    private String message;
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
