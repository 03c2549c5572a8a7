package com.landato.wellnesscoach.entity;

import java.util.ArrayList;

/**
 * Reply of the workout list service, read with Gson: a code and the workouts.
 */
public class MTSportsResponse {

    private String code;
    private ArrayList<MTSportsEntity> data;

    public String getCode() {
        return code;
    }

    public ArrayList<MTSportsEntity> getData() {
        return data;
    }
}
