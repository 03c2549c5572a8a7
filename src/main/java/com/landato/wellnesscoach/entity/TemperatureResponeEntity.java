package com.landato.wellnesscoach.entity;

import java.util.List;

/**
 * Reply of the thermometer services, read with Gson: a code and the temperature records.
 */
public class TemperatureResponeEntity {

    private String code;
    private List<TemperatureEntity> data;

    public String getCode() {
        return code;
    }

    public List<TemperatureEntity> getData() {
        return data;
    }
}
