package com.landato.wellnesscoach.entity;

/**
 * CUSTOM has ordinal 0 and SLIDE_BOTTOM_TOP 8; reordering shifts every ordinal.
 */
public enum AnimationType {
    CUSTOM,

    /* 渐显的意思 */
    ALPHA, // 渐显

    /* 缩放的意思 */
    SCALE, // 缩放

    /* 底部进入的意思 */
    SLIDE_BOTTOM, // 底部进入

    /* 顶部进入的意思 */
    SLIDE_TOP,  // 顶部进入

    /* 左边进入的意思 */
    SLIDE_LEFT, // 左侧进入

    /* 右边进入的意思 */
    SLIDE_RIGHT, // 右侧进入

    /* 左右进入的意思 */
    SLIDE_LEFT_RIGHT, // 左右进入

    /* 下上进入的意思 */
    SLIDE_BOTTOM_TOP, // 底上进入
}
