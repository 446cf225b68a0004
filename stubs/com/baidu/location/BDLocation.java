/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: one position
 * fix. Only the members the app calls.
 */
package com.baidu.location;

public class BDLocation {
    /** Baidu's code for a fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
