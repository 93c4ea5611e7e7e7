package com.google.android.material.datepicker;

import android.location.Location;

import com.google.android.apps.mytracks.stats.TripStatistics;

/**
 * Builds the statistics of a trip from its locations, one at a time: times, distance, moving time,
 * maximum speed, elevation gain and the ranges of latitude, longitude, elevation and grade. The
 * statistics so far are in b; b() hands out a copy. Elevation and speed are smoothed over the last
 * points (e, h_2). A location with a latitude above 90 marks a pause: the next location starts a
 * new segment without adding distance.
 */
public final class d_2 {
    /** Speeds below this (m/s) count as standing still. */
    public static final double MIN_MOVING_SPEED = 0.5;
    /** Locations with a worse accuracy than this (m) add no distance. */
    public static final double MAX_ACCURACY = 200.0;

    /** the statistics so far */
    public TripStatistics b;
    /** smoothed elevation (m) */
    public final Average e = new Average(25);
    /** smoothed speed (m/s) */
    public final Average h_2 = new Average(25);
    /** smoothed grade */
    public final Average gradeAverage = new Average(5);

    public Location lastLocation;
    public Location lastMovingLocation;
    public double lastSmoothedElevation = Double.NaN;
    public double distanceSinceGrade;

    public d_2(long startTime) {
        this.b = new TripStatistics();
        this.b.startTime = startTime;
        this.b.stopTime = startTime;
    }

    /**
     * Adds a location. minRecordingDistance (m): closer moves to the last moving location add no
     * distance.
     */
    public final void a(Location location, int minRecordingDistance) {
        long time = location.getTime();
        if (b.startTime < 0) {
            b.startTime = time;
        }
        if (time > b.stopTime) {
            b.stopTime = time;
        }
        b.totalTime = b.stopTime - b.startTime;

        if (Math.abs(location.getLatitude()) > 90.0 || Math.abs(location.getLongitude()) > 180.0) {
            // A pause marker: the next location starts a new segment.
            lastLocation = null;
            lastMovingLocation = null;
            return;
        }
        b.latitudeRange.include(location.getLatitude());
        b.longitudeRange.include(location.getLongitude());

        double elevationDifference = 0.0;
        if (location.hasAltitude()) {
            e.add(location.getAltitude());
            double smoothedElevation = e.a();
            b.elevationExtremities.include(smoothedElevation);
            if (!Double.isNaN(lastSmoothedElevation)) {
                elevationDifference = smoothedElevation - lastSmoothedElevation;
                if (elevationDifference > 0) {
                    b.totalElevationGain += elevationDifference;
                }
            }
            lastSmoothedElevation = smoothedElevation;
        }

        if (lastLocation == null || lastMovingLocation == null) {
            lastLocation = location;
            lastMovingLocation = location;
            return;
        }

        double distance = lastMovingLocation.distanceTo(location);
        long timeDifference = time - lastLocation.getTime();
        boolean accurate = !location.hasAccuracy() || location.getAccuracy() <= MAX_ACCURACY;
        double speed = location.hasSpeed() ? location.getSpeed()
                : (timeDifference > 0 ? lastLocation.distanceTo(location) / (timeDifference / 1000.0) : 0.0);

        if (!accurate || distance < minRecordingDistance || speed < MIN_MOVING_SPEED) {
            // Standing still (or a fix too poor to measure with): only the time goes on.
            if (speed < MIN_MOVING_SPEED) {
                h_2.add(0.0);
            }
            lastLocation = location;
            return;
        }

        if (timeDifference > 0) {
            b.movingTime += timeDifference;
        }
        b.totalDistance += distance;

        h_2.add(speed);
        double smoothedSpeed = h_2.a();
        if (smoothedSpeed > b.maxSpeed) {
            b.maxSpeed = smoothedSpeed;
        }

        // The grade is the elevation change over the distance, taken over moves of 5 m or more.
        distanceSinceGrade += distance;
        if (location.hasAltitude() && distanceSinceGrade >= 5.0) {
            gradeAverage.add(elevationDifference / distanceSinceGrade);
            b.gradeExtremities.include(gradeAverage.a());
            distanceSinceGrade = 0.0;
        }

        lastLocation = location;
        lastMovingLocation = location;
    }

    /**
     * A copy of the statistics so far.
     */
    public final TripStatistics b() {
        TripStatistics copy = new TripStatistics();
        copy.startTime = b.startTime;
        copy.stopTime = b.stopTime;
        copy.totalTime = b.totalTime;
        copy.movingTime = b.movingTime;
        copy.totalDistance = b.totalDistance;
        copy.totalElevationGain = b.totalElevationGain;
        copy.maxSpeed = b.maxSpeed;
        copy.latitudeRange.min = b.latitudeRange.min;
        copy.latitudeRange.max = b.latitudeRange.max;
        copy.longitudeRange.min = b.longitudeRange.min;
        copy.longitudeRange.max = b.longitudeRange.max;
        copy.elevationExtremities.min = b.elevationExtremities.min;
        copy.elevationExtremities.max = b.elevationExtremities.max;
        copy.gradeExtremities.min = b.gradeExtremities.min;
        copy.gradeExtremities.max = b.gradeExtremities.max;
        return copy;
    }

    /**
     * The mean of the last values added (at most size of them); NaN before the first.
     */
    public static final class Average {
        public final double[] values;
        public int count;
        public int next;
        public double sum;

        public Average(int size) {
            this.values = new double[size];
        }

        public void add(double value) {
            if (count == values.length) {
                sum -= values[next];
            } else {
                count++;
            }
            values[next] = value;
            sum += value;
            next = (next + 1) % values.length;
        }

        public double a() {
            return count == 0 ? Double.NaN : sum / count;
        }
    }
}
