package com.landato.wellnesscoach.view;

/**
 * Chart-wide settings that LineChart, MultiColorLineChart and MultiColorLineChart2 keep beside
 * their curves. The charts only hold it through setCharInfo and getCharInfo; none of them reads
 * a setting from it, so it has no members.
 */
public class CharInfo {
}
