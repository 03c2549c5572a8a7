package com.landato.wellnesscoach.entity;

import java.util.ArrayList;

/**
 * Reply of the A5 sleep list service, read with Gson: a code and the sleep records.
 */
public class MTA5SleepResponse {

    private String code;
    private ArrayList<MTA5SleepEntity> data;

    public String getCode() {
        return code;
    }

    public ArrayList<MTA5SleepEntity> getData() {
        return data;
    }
}
