package matching;

import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;

import java.util.List;

/**
 * One matched server track of a "match track" result: its track id and the alerts along it.
 */
public class MatchTrackResult {

    public Long id;
    public List<MatchTrackAlert> alerts;

    @Override
    public String toString() {
        return "MatchTrackResult{id=" + id + ", alerts=" + alerts + '}';
    }
}
