/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.landato.wellnesscoach.detections;

public class MTTypeConversion {
}
