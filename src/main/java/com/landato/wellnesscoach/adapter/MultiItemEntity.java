/*
 * Base for list entries that carry a public integer type tag, which is zero unless set.
 */
package com.landato.wellnesscoach.adapter;

public abstract class MultiItemEntity {
    public int itemType;
}
