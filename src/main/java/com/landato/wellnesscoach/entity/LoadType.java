/*
 * Lists four loading styles; CUSTOM comes first, so its ordinal is 0.
 */
package com.landato.wellnesscoach.entity;

public enum LoadType {
    CUSTOM,

    /**
     * 方块
     */
    CUBES,
    SWAP,
    EAT_BEANS
}
