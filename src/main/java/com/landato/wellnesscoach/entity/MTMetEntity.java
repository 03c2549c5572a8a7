package com.landato.wellnesscoach.entity;

/**
 * A sport of the sports table with its MET value (energy spent relative to rest). name is the
 * icon name the sport list groups by; libelle and type are in the user's language.
 */
public class MTMetEntity {

    private int id;
    private String libelle;
    private String type;
    private String description;
    private float met;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getMet() {
        return met;
    }

    public void setMet(float met) {
        this.met = met;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
