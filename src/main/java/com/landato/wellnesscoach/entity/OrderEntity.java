package com.landato.wellnesscoach.entity;

/**
 * A named entry of a list the user ticks or orders (dashboard cards, tracker screens, sports,
 * alarm days).
 */
public class OrderEntity {

    private String name;
    private boolean checked;

    public OrderEntity(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
