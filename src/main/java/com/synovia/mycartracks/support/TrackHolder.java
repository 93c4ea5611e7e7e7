package com.synovia.mycartracks.support;

/**
 * Supplies a track together with its id.
 */
public interface TrackHolder {
    af.e_2 getTrack();
    
    long getTrackId();
}
