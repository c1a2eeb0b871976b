/*
 * Serializable track point with double latitude and longitude and an integer height.
 */
package com.evralix.map;

import java.io.Serializable;

public class TrackPoint implements Serializable {
    public double latitude;
    public double longitude;
    public int height;
}
