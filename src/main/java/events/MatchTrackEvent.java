package events;

import com.synovia.mycartracks.support.drivingassistant.MatchTrackData;

/**
 * Posted on the default EventBus when new driving assistant match data was saved.
 */
public class MatchTrackEvent {

    public MatchTrackData data;

    public MatchTrackData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MatchTrackEvent{data=" + data + '}';
    }
}
