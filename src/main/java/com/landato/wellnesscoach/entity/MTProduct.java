package com.landato.wellnesscoach.entity;

/**
 * A device model of the catalogue (products table): reference, category and texts in the
 * user's language.
 */
public class MTProduct {

    private String reference;
    private int category;
    private String categoryName;
    private String name;
    private String summary;
    private String specs;

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }
}
