/*
 * Bundles one batch of track-match results with a timestamp and the local track id they belong to.
 * results starts as an empty list, so getResults returns a list rather than null until setResults
 * replaces it with the caller's list.
 */
package com.synovia.mycartracks.support.drivingassistant;

import java.util.ArrayList;
import java.util.List;

import matching.MatchTrackResult;

public class MatchTrackData {

    private Long timestamp;
    private Long trackId;
    private List<MatchTrackResult> results = new ArrayList<MatchTrackResult>();

    public List<MatchTrackResult> getResults() {
        return results;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getTrackId() {
        return trackId;
    }

    public void setResults(List<MatchTrackResult> results) {
        this.results = results;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrackId(Long trackId) {
        this.trackId = trackId;
    }

}
