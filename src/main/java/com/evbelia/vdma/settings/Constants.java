/*
 * Static location-update settings: zero minimum distance and zero intervals.
 */
package com.evbelia.vdma.settings;

public class Constants {

    public static final float SMALLEST_DISTANCE = 0f;

    public static final int LOCATION_INTERVAL = 0;
    public static final int FASTEST_LOCATION_INTERVAL = 0;
}
