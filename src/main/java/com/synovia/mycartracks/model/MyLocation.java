package com.synovia.mycartracks.model;

import android.location.Location;

import com.google.gson.Gson;

/**
 * A plain copy of a location fix that can be stored as JSON (the last known position in the
 * preferences, the position sent with an actual-position request).
 */
public class MyLocation {

    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float accuracy;
    public long time;

    public MyLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.speed = location.getSpeed();
        this.accuracy = location.getAccuracy();
        this.time = location.getTime();
    }

    /**
     * Reads the JSON written by toJson. A string that is not such JSON throws.
     */
    public MyLocation(String json) {
        MyLocation parsed = new Gson().fromJson(json, MyLocation.class);
        this.latitude = parsed.latitude;
        this.longitude = parsed.longitude;
        this.altitude = parsed.altitude;
        this.speed = parsed.speed;
        this.accuracy = parsed.accuracy;
        this.time = parsed.time;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public float getSpeed() {
        return this.speed;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public long getTime() {
        return this.time;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "MyLocation{" + "latitude=" + this.latitude + ", longitude=" + this.longitude + ", altitude=" + this.altitude + ", speed=" + this.speed + ", accuracy=" + this.accuracy + ", time=" + this.time + '}';
    }
}
