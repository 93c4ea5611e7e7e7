/*
 * Android Location with public id, time and source fields; only the provider constructor sets id
 * to -1.
 */
package com.synovia.mycartracks.model;

import android.location.Location;

public class Trackpoint
extends Location {

    public long id;
    public long time;
    public int source;

    public Trackpoint(String provider) {
        super(provider);
        this.id = -1;
    }

    public Trackpoint(Location l) {
        super(l);
    }

}
