/*
 * Adds a public heading string and an MTCookingProduct to a MultiItemEntity.
 */
package com.landato.wellnesscoach.entity;

import com.landato.wellnesscoach.adapter.MultiItemEntity;

public class HistoryRecipeEntity extends MultiItemEntity {
    public String topString;
    public MTCookingProduct mtCookingProduct;
}
