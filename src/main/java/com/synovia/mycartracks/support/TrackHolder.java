/*
 * Gives access to a track's data provider and its numeric id.
 */
package com.synovia.mycartracks.support;

public interface TrackHolder {
    app.tracking.TrackDataProvider getTrack();
    
    long getTrackId();
}
