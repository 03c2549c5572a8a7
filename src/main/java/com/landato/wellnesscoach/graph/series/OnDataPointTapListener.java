package com.landato.wellnesscoach.graph.series;

/**
 * Told which point of a series the user tapped.
 */
public interface OnDataPointTapListener {

    void onTap(Series series, DataPointInterface dataPoint);
}
