package com.landato.wellnesscoach.graph.series;

/**
 * A point of a graph series.
 */
public interface DataPointInterface {

    double getX();

    double getY();
}
