package com.landato.wellnesscoach.entity;

/**
 * A food group of the food composition table: its code and its name.
 */
public class MTCookingCategory {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
