/*
 * A plain holder for one latitude and longitude pair in public fields.
 */
package com.qihoo.sdk.report.location;

/**
 * 经纬度 (未知时为 0)
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
}
