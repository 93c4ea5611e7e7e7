package com.google.android.apps.mytracks.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.support.RangeTracker;

/**
 * Statistics of a trip (a track or the part of it up to a waypoint): start and stop time, total
 * and moving time in milliseconds, distance in metres, maximum speed in metres per second, the
 * elevation gain and the ranges of latitude, longitude, elevation and grade seen.
 */
public class TripStatistics implements Parcelable {

    /**
     * -1 until the trip has started or stopped.
     */
    public long startTime = -1;
    public long stopTime = -1;

    public long totalTime;
    public long movingTime;

    public double totalDistance;
    public double totalElevationGain;
    public double maxSpeed;

    /**
     * Each range starts empty (min +infinity, max -infinity) until a value is included.
     */
    public RangeTracker latitudeRange = new RangeTracker();
    public RangeTracker longitudeRange = new RangeTracker();
    public RangeTracker elevationExtremities = new RangeTracker();
    public RangeTracker gradeExtremities = new RangeTracker();

    public static final Parcelable.Creator<TripStatistics> CREATOR =
            new Parcelable.Creator<TripStatistics>() {
                @Override
                public TripStatistics createFromParcel(Parcel in) {
                    // Read in the order writeToParcel writes.
                    TripStatistics statistics = new TripStatistics();
                    statistics.startTime = in.readLong();
                    statistics.stopTime = in.readLong();
                    statistics.totalTime = in.readLong();
                    statistics.movingTime = in.readLong();
                    statistics.totalDistance = in.readDouble();
                    statistics.totalElevationGain = in.readDouble();
                    statistics.maxSpeed = in.readDouble();
                    readRange(in, statistics.latitudeRange);
                    readRange(in, statistics.longitudeRange);
                    readRange(in, statistics.elevationExtremities);
                    readRange(in, statistics.gradeExtremities);
                    return statistics;
                }

                @Override
                public TripStatistics[] newArray(int size) {
                    return new TripStatistics[size];
                }
            };

    /**
     * Average speed over the whole trip in metres per second; 0 when no time has passed.
     */
    public double getAverageSpeed() {
        if (this.totalTime == 0L) {
            return 0.0;
        }
        return this.totalDistance / (this.totalTime / 1000.0);
    }

    /**
     * Average speed while moving in metres per second; 0 when the trip has no moving time.
     */
    public double getAverageMovingSpeed() {
        if (this.movingTime == 0L) {
            return 0.0;
        }
        return this.totalDistance / (this.movingTime / 1000.0);
    }

    /**
     * The northern edge of the trip in microdegrees (E6).
     */
    public int getTop() {
        return (int) (this.latitudeRange.max * 1E6);
    }

    /**
     * The southern edge of the trip in microdegrees (E6).
     */
    public int getBottom() {
        return (int) (this.latitudeRange.min * 1E6);
    }

    /**
     * The western edge of the trip in microdegrees (E6).
     */
    public int getLeft() {
        return (int) (this.longitudeRange.min * 1E6);
    }

    /**
     * The eastern edge of the trip in microdegrees (E6).
     */
    public int getRight() {
        return (int) (this.longitudeRange.max * 1E6);
    }

    @Override
    public String toString() {
        return "TripStatistics{" + "startTime=" + this.startTime + ", stopTime=" + this.stopTime + ", totalTime=" + this.totalTime + ", movingTime=" + this.movingTime + ", totalDistance=" + this.totalDistance + ", totalElevationGain=" + this.totalElevationGain + ", maxSpeed=" + this.maxSpeed + ", latitudeRange=" + this.latitudeRange + ", longitudeRange=" + this.longitudeRange + ", elevationExtremities=" + this.elevationExtremities + ", gradeExtremities=" + this.gradeExtremities + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the order CREATOR reads the values back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.stopTime);
        dest.writeLong(this.totalTime);
        dest.writeLong(this.movingTime);
        dest.writeDouble(this.totalDistance);
        dest.writeDouble(this.totalElevationGain);
        dest.writeDouble(this.maxSpeed);
        writeRange(dest, this.latitudeRange);
        writeRange(dest, this.longitudeRange);
        writeRange(dest, this.elevationExtremities);
        writeRange(dest, this.gradeExtremities);
    }

    private static void writeRange(Parcel dest, RangeTracker range) {
        dest.writeDouble(range.min);
        dest.writeDouble(range.max);
    }

    private static void readRange(Parcel in, RangeTracker range) {
        range.min = in.readDouble();
        range.max = in.readDouble();
    }
}
